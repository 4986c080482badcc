/*
 * Filters a stream of location fixes into a short buffer of trace points and a history of speeds.
 * Every fix entry point ends in locationPoint. That method drops the first two fixes and clears
 * both lists and the counter after a pause of over ten minutes. Otherwise it keeps a fix only when
 * it lies more than minDist meters from the last kept point, and adds a speed sample when the
 * accuracy value is at most gpsAcValueBad. The fix counter and thresholds are static, so all
 * instances share them, while each instance owns its two lists.
 */
package com.welmera.yeexm.trace;

import java.util.ArrayList;

/**
 * 导航节点过滤类后备
 *
 * <p>外部获的所有位置点数据，合并成轨迹点</p>
 *
 */
public class TracePointFilterBack {
	//----以下参数尽量不要改动，需要测试-----//
	public static final double EARTH_RADIUS = 6378137;// 地球半径
	/**
	 * Floor for speeds: addSpeed raises smaller samples to it, and compSpeedValue returns it when
	 * the history is empty or sums below it.
	 */
	public static final double defCompVal = 0.01212;// 默认速度
	
	//最小距离
	private static int minDist = 2;
	private static int minDistFinal = 20;
	/**
	 * Counts calls to locationPoint across all instances; counts 1 and 2 are dropped, and a reset
	 * after a long pause sets it back to 0.
	 */
	public static int locationSuccessNum = 0;
	
	//判断是否在场地内，如果accuracy < accuracy,说明GPS好，否则较差；另外，永远相信LBS的结果~
	public static double gpsAcValueGood = 10.0f;
	/**
	 * A kept fix whose accuracy value is above this adds no speed sample;
	 * locationPoint_parameter_reset sets it to no less than 30.
	 */
	public static double gpsAcValueBad = 60.0f;
	
	//历史位置数量的大小，也会影响离开场地计算误差，如有必要，可以人为调整
	//需要平衡
	private static int iMaxTPCounter = 10;
	
	//对候选点的buffer大小，默认为50个点，防止内存过大，另外平衡
	public static int iMaxBuffer = 50;
	
	//最大距离参数的上下限
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 1000;
	
	private ArrayList<Double> speedArray = null;
	private int iMaxSpeedCounter = 6;
	private ArrayList<TracePoint> tpArray = null;
	
	private static TracePointFilterBack instance;
	
	private int iMaxTimeGap = 60 * 1000;// 1min

	
	/**
	 * Creates the instance on first call under the class lock, so concurrent first calls get the
	 * same object; the public constructor still allows other instances, which share the static
	 * fields.
	 */
	public static TracePointFilterBack getInstance() {
		synchronized (TracePointFilterBack.class) {
			if (instance == null) {
				instance = new TracePointFilterBack();
			} 
			return instance;
		}
	}
	
	public TracePointFilterBack() {
		tpArray = new ArrayList<TracePoint>();
		speedArray = new ArrayList<Double>();
	}
	
	
	private TracePoint getLastPoint() {
		if (tpArray.size() > 0) {
			return tpArray.get(tpArray.size() - 1);
		} else {
			return null;
		}
		
	}
	
	
	/**
	 *  定位管理类获得的点，给到这里过滤
	 */
	public void locationPoint(double lat, double lng, int ac) {
		long tmpTimer = System.currentTimeMillis();
		locationSuccessNum++;
		
		// 第一个和第二个点自动丢弃，前面暂时不做处理
		if (locationSuccessNum < 3) {
			return;
		}
		
		TracePoint lastTracePoint = getLastPoint();
		
		//断点判断，前提是有数据，否则没办法计算
		if (lastTracePoint != null && (tmpTimer - lastTracePoint.getTimeStamp() > 10 * 60 * 1000) && locationSuccessNum > 8) {
			
			// 已有点增加断点处理，清空相关数据，不重新计算
			speedArray.clear();
			tpArray.clear();
			// Back at 0, the next two fixes count as 1 and 2 and are dropped as at start, and the
			// fix that found the pause is not kept either.
			locationSuccessNum = 0;
			return;
		}
		
		TracePoint tpTmp = new TracePoint(tmpTimer, lat, lng, ac, 0);
		if (lastTracePoint == null) {
			tpArray.add(tpTmp);
		} else if (lastTracePoint != null) {
			
			//计算实时速度
			double mSpeed = calcSpeed(lastTracePoint.getTimeStamp(), lastTracePoint.getLatitude(), lastTracePoint.getLongitude(), 
					tmpTimer, lat, lng);
			
			//计算距离
			double dist = compDist(lastTracePoint.getLatitude() , lastTracePoint.getLongitude(), lat, lng);
			
			// Moves of 2 m or less are discarded, so jitter of 1.5 m leaves the last kept point as
			// the reference.
			if (dist > minDist) {
				if (ac <= gpsAcValueBad) {
					addSpeed(mSpeed);
				}
				
				tpTmp = new TracePoint(tmpTimer, lat, lng, ac, mSpeed);
				addTracePointCandidate(tpTmp);
			}
		}
	}	
	public void locationPoint_new(double lat, double lng, int ac,boolean isSetGps,boolean isDataGps) {
		locationPoint(lat,lng,ac);
	}
	/**
	 * gpsAcValueBad becomes 1.5 times the accuracy but at least 30, so 15 gives 30 and 40 gives
	 * 60; minDistFinal is clamped to 10..1000 and truncated, so 250.7 gives 250 and 1500 gives
	 * 1000.
	 */
	public static  void locationPoint_parameter_reset(double dAccurary,double dMaxDistance){
		

		double dTmp = dAccurary * 1.5;

		if (dTmp < 30.0f) {
			gpsAcValueBad = 30.0f;
		} else {
			gpsAcValueBad = dTmp;
		}
		
		if (dMaxDistance < iMinDistanceGap){
			minDistFinal = iMinDistanceGap;
		}else if(dMaxDistance > iMaxDistanceGap){
			minDistFinal =iMaxDistanceGap;
		}else{
			minDistFinal = (int) dMaxDistance;
		}
		
		iMaxTPCounter = 10;
	}
	
	/**
	 *  定位管理类获得的点，给到这里过滤
	 */
	public void locationPoint_LBS(double lat, double lng, int ac) {
		locationPoint(lat, lng, ac);		
	}
	
	public void locationPoint_GPS(double lat, double lng, int ac) {
		locationPoint(lat, lng, ac);		
	}	
	
	
	/**
	 * timeSpace / 1000 is long division, so 2500 ms counts as 2 s; any distance under 0.1 m
	 * returns 0.1 without dividing.
	 */
	public  double compSpeed(double flat, double flng, double tlat, double tlng, long timeSpace){
		
		//计算距离
		double dist = compDist(tlat ,tlng,flat,flng);
		double mTimeSpace = (timeSpace / 1000);
		double mSpeed;
		if (dist < 0.1) {
			mSpeed = 0.1;
		} else {
			mSpeed = dist / mTimeSpace;	
		} 
		
		return mSpeed;
	}
	
	public void addSpeed(double speed) {
		double dealSpeed = speed;
		
			//过滤噪音数据
	    if (dealSpeed < defCompVal) {
	    	dealSpeed = defCompVal;
	    }
		if (speedArray.size() >= iMaxSpeedCounter) {
			speedArray.remove(0);
		}
		speedArray.add(dealSpeed);
	}
	
	/**
	 * With more than three samples, one maximum and one minimum are dropped, so 1, 2, 3, 10 gives
	 * (16 - 10 - 1) / 2 = 2.5; with one to three samples it is the plain mean.
	 */
	public double compSpeedValue() {
		if (speedArray.size() < 1) {
			return defCompVal;
		}
		
		double dReturn = -1;
		double dMin = 9999;
		double dMax = -1;
		double dSum = 0;
		for (int i = 0; i < speedArray.size(); i ++) {
			double dVal = speedArray.get(i);
			if (dMax < dVal) {
				dMax = dVal;
			}
			if (dMin > dVal) {
				dMin = dVal;
			}
			dSum = dSum + dVal;
		}
		
		// 判断是否合法
		if (dSum < defCompVal) {
			return defCompVal;
		}
		
		if (speedArray.size() > 3) {
			dReturn = (dSum - dMax - dMin) / (speedArray.size() - 2);
		} else {
			dReturn = dSum / speedArray.size();			
		}
		
		return dReturn;
	}
	
	
	/**
	 * Keeps a FIFO of at most iMaxTPCounter points. The gap check runs first, so a new point more
	 * than iMaxTPCounter-independent iMaxTimeGap after the last one replaces the whole buffer
	 * rather than being appended.
	 */
	public void addTracePointCandidate(TracePoint tp) {
		int iSize = tpArray.size();
		
		// 优先判断断点
		if (iSize > 0) {
			Long iLast = tpArray.get(iSize - 1).getTimeStamp();
			if (tp.getTimeStamp() - iLast > iMaxTimeGap) {
				// 丢弃其他点，加入新点
				tpArray.clear();
				tpArray.add(tp);
				return;
			}
		}
		
		if (tpArray.size() >= iMaxTPCounter) {
			tpArray.remove(0);
		}
		tpArray.add(tp);
	}
	
	
	/**
	 * Averages latitude, longitude and timestamp once the buffer holds at least iMaxTPCounter / 2
	 * points (5 by default), else returns null; accuracy and speed of the result are 0.
	 */
	private TracePoint compAverageTPValue() {
		TracePoint returnTP = null;
		int iAll = tpArray.size();
		if (iAll >= (iMaxTPCounter / 2)) {
			
			double dLat = 0;
			double dLong = 0;
			Long lTimer = 0l;
			for (int i = 0; i < iAll; i ++) {
				dLat = dLat + tpArray.get(i).getLatitude();
				dLong = dLong + tpArray.get(i).getLongitude();
				lTimer = lTimer + tpArray.get(i).getTimeStamp();
			}
			
			lTimer = lTimer / iAll;
			dLat = dLat / iAll;
			dLong = dLong / iAll;
			
			returnTP = new TracePoint(lTimer.longValue(), dLat, dLong, 0, 0);
			
		}
		
		return returnTP;
	}
	
	
	
	/**
	 * The millisecond gap is divided as a long, so a gap under one second gives speed 0, and abs
	 * makes the order of t1 and t2 irrelevant; 30 m over 3000 ms gives 10.
	 */
	public static double calcSpeed(long t1, double lat1,double lng1, long t2, double lat2, double lng2) {

        double dist = compDist(lat1, lng1, lat2, lng2);
		double mTimeSpace = (t2 - t1) / 1000;
		double mSpeed = 0;
		if (mTimeSpace != 0) {
			mSpeed = dist / Math.abs(mTimeSpace);	
		} 

		return mSpeed;
	}
	

    public static double compDist(double flat, double flng, double tlat,
                                  double tlng) {
    	
          flat = calcDegree(flat);
          flng = calcDegree(flng);
          tlat = calcDegree(tlat);
          tlng = calcDegree(tlng);
          
          // Spherical law of cosines on radians. Multiplying by EARTH_RADIUS gives the
          // distance in meters.
          double result = 1
                  * (Math.sin(flat) * Math.sin(tlat) + Math.cos(flat)
                  * Math.cos(tlat) * Math.cos(flng - tlng));
          
          // rounding can take the cosine of two equal points just above 1
          return Math.abs(EARTH_RADIUS * Math.acos(Math.min(1, result)));
    }

    public static double calcDegree(double val) {
	  	return val * Math.PI / 180.0;
	}
}
