/*
 * Turns raw location fixes into an accepted trace in MyApp.tracePointList, capped at iMaxBuffer
 * points. locationPoint ignores the first two fixes, records each fix after the first accepted one
 * in MyApp.setPointList, drops it if its accuracy exceeds gpsAcValueBad, and otherwise adds it to
 * a candidate window whose average, once half full, is accepted at once for an accurate GPS fix or
 * when enough time or distance separates it from the last accepted point. Every twelfth
 * addSetPoint call retunes gpsAcValueBad and minDistFinal from the recorded accuracies. Thresholds
 * are static and shared; candidate and speed lists belong to each instance.
 */
package com.welmera.yeexm.trace;

import android.util.Log;

import com.welmera.yeexm.MyApp;

import java.util.ArrayList;
import java.util.Collections;

public class TracePointFilter {

	private static TracePointFilter instance = null;
	/**
	 * Up to iMaxSpeedCounter recent speeds, oldest first; cleared with the other lists after a
	 * long pause.
	 */
	private ArrayList<Double> speedArray = new ArrayList<Double>();
	private int iMaxSpeedCounter = 6;
	public static final double defCompVal = 0.01212;

	private static int minDist = 0;
	/**
	 * Exclusive minimum distance in meters between the last accepted point and an average at most
	 * iMaxTimeGapForSpeed newer; kept within 10..1000 by the reset.
	 */
	private static int minDistFinal = 20;
	/**
	 * locationPoint calls since start or since the last long-pause reset.
	 */
	public static int locationSuccessNum = 0;
	/**
	 * A "gps" fix with accuracy below gpsAcValueGood skips the time and distance tests; one above
	 * gpsAcValueBad never becomes a candidate.
	 */
	public static double gpsAcValueGood = 20;
	public static double gpsAcValueBad = 90;
	private static int iMaxTPCounter = 10;

	public static int iMaxSetBuffer = 50;
	private static int iMinDistanceGap = 10;
	private static int iMaxDistanceGap = 1000;

	public TracePointFilter() {
		return;
	}

	public static TracePointFilter getInstance() {
		synchronized (TracePointFilter.class) {
			if (instance == null) {
				instance = new TracePointFilter();
			}
			return instance;
		}
	}

	public void locationPoint(double lat, double lng, int ac, float speed,
			String type) {
		MyApp.getInstance().appendLogContext("locationPoint 开始调用");
		long tmpTimer = DateUtil.getMillis();
		// Counted before the test, so the first two calls return here and the third is the first
		// one filtered.
		locationSuccessNum++;
		if (locationSuccessNum < 3) {
			return;
		}// skip the first fixes
		TracePoint lastTracePoint = getLastPoint();
		// If more than 10 minutes have passed since the last accepted point, candidates, speeds,
		// accepted points and the counter are reset, so the next two fixes are skipped again and
		// the third starts a new trace.
		if (lastTracePoint != null
				&& tmpTimer - lastTracePoint.getTimeStamp() > 600000L
				&& locationSuccessNum > 3) {
			// long pause since the last point: start over
			speedArray.clear();
			tpArray.clear();
			MyApp.tracePointList.clear();
			locationSuccessNum = 0;
			return;
		}
		MyApp.getInstance()
				.appendLogContext(
						"Accurary =" + gpsAcValueBad + " minDistance = "
								+ minDistFinal + " ac=" + ac);
		MyApp.getInstance().appendLogContext(
				"locationPoint 调用1 = " + MyApp.tracePointList.size());

		// The first point is accepted as is, with speed 0, bypassing the accuracy test, the
		// candidate window and setPointList.
		if (lastTracePoint == null) {
			addTracePoint(tmpTimer, lat, lng, ac, 0, type);

		} else {
			Log.e("test", "locationPoint location 3-2 ");
			MyApp.getInstance().appendLogContext("locationPoint 调用2");
			if (lastTracePoint == null) {
				MyApp.getInstance().appendLogContext("lastTracePoint 是空的，数据没有用了");

			}
			// Inaccurate fixes reach setPointList too, so the retuning sees the whole spread of
			// accuracies.
			TracePoint tpTmp = new TracePoint(tmpTimer, lat, lng, ac, 0.0, type);
			addSetPoint(tpTmp);

			if (ac > gpsAcValueBad) {
				MyApp.getInstance().appendLogContext(
						"过滤异常点-误差太大 ac:  ac " + ac + " gpsAcValueBad "
								+ gpsAcValueBad);
			} else {
				// Added before averaging, so the average includes this fix; compAverageTPValue
				// gives null until the window holds iMaxTPCounter / 2 = 5 candidates.
				addTracePointCandidate(tpTmp);
				MyApp.getInstance().appendLogContext(
						"加入足迹候选者: " + lat + " " + lng + "  ac " + ac);
				TracePoint tp = compAverageTPValue();
				if (tp == null) {
					// not enough candidates to average yet
					return;
				}

				// Stores the averaged coordinates with the current time, this fix's accuracy and
				// its reported speed; ac 15 from "GPS" against gpsAcValueGood 20 qualifies, as the
				// type test ignores case.
				if (ac < gpsAcValueGood && type.equalsIgnoreCase("gps")) {
					MyApp.getInstance().appendLogContext(
							"添加足迹通过直接数据: " + lat + " " + lng + "  ac " + ac
									+ "  speed " + speed);
					addTracePoint(tmpTimer, tp.getLatitude(), tp.getLongitude(),
							ac, speed, type);
				} else {
					// The average carries the mean timestamp of the window, so it lags the newest
					// fix.
					long lTimeDiff = tp.getTimeStamp()
							- lastTracePoint.getTimeStamp();
					MyApp.getInstance().appendLogContext(
							"tp.getTimeStamp() " + tp.getTimeStamp());
					MyApp.getInstance().appendLogContext(
							"lastTracePoint.getTimeStamp() "
									+ lastTracePoint.getTimeStamp());
					MyApp.getInstance().appendLogContext(
							"两次位置的时间差 lTimeDiff ms: " + lTimeDiff + "/"
									+ iMaxTimeGapForSpeed);
					if (lTimeDiff <= 0) {
						MyApp.getInstance()
								.appendLogContext(
										"wired thing happened ??????????????????, tp time earlier than lastTrace time");
					} else if (lTimeDiff > iMaxTimeGapForSpeed) {
						// Over 5000 ms, the average is accepted at any distance; its -1 speed is
						// replaced by the calcInfo speed, because addTracePoint keeps the passed
						// speed only for "gps".
						MyApp.getInstance().appendLogContext(
								"添加足迹通过平均值-时间间隔: " + lat + " " + lng
										+ "  ac " + ac);
						addTracePoint(tp.getTimeStamp(), tp.getLatitude(),
								tp.getLongitude(), tp.getAccuracy(), -1, "lbs");
					} else {
						MyApp.getInstance().appendLogContext(
								"添加足迹通过平均值-时间间隔短不采用");
						if (tp != null) {
							double distFinal = compDist(
									lastTracePoint.getLatitude(),
									lastTracePoint.getLongitude(),
									tp.getLatitude(), tp.getLongitude());
							// Strict: with minDistFinal 20, an average 25 m away is accepted and
							// one exactly 20 m away is not.
							if (distFinal > minDistFinal) {
								MyApp.getInstance().appendLogContext(
										"添加足迹通过平均值 距离间隔: " + lat + " "
												+ lng + "  ac " + ac);
								addTracePoint(tp.getTimeStamp(),
										tp.getLatitude(), tp.getLongitude(),
										tp.getAccuracy(), -1, "lbs");
							} else {
								MyApp.getInstance().appendLogContext(
										"添加足迹通过平均值-距离短不采用: distFinal = "
												+ distFinal + "/"
												+ minDistFinal);
							}
						}
					}
				}
			}
		}

	}

	public void locationPoint_new1(double lat, double lng,
			int ac, boolean isSetGps, boolean isDataGps) {

	}

	/**
	 * gpsAcValueBad is 1.5 × dAccurary but at least 30, so 24 gives 36 and 16 gives 30;
	 * minDistFinal is dMaxDistance clamped to 10..1000 then truncated, so 7.5 gives 10 and 35.8
	 * gives 35.
	 */
	public static void locationPoint_parameter_reset(double dAccurary,
			double dMaxDistance) {
		MyApp.getInstance().appendLogContext(
				"set input dAccurary = " + dAccurary + " dMaxDistance = "
						+ dMaxDistance);
		double dTmp = dAccurary * 1.5;
		if (dTmp < 30) {
			gpsAcValueBad = 30;
		} else {
			gpsAcValueBad = dTmp;
		}
		if (dMaxDistance < iMinDistanceGap) {
			minDistFinal = iMinDistanceGap;
		} else if (dMaxDistance > iMaxDistanceGap) {
			minDistFinal = iMaxDistanceGap;
		} else {
			minDistFinal = (int) dMaxDistance;
		}

		iMaxTPCounter = 10;
		MyApp.getInstance().appendLogContext(
				"set gpsAcValueBad = " + gpsAcValueBad + " minDistFinal = "
						+ minDistFinal);
		return;
	}

	/***********************************************************
	 * compSpeed comp speed value from two points m---to>>>>t, m is closer to
	 * current point.
	 * 
	 ***********************************************************/
	public double compSpeed(double smLat, double smLng, double tsLat,
			double tsLng, long tTimeSpace) {
		double dist = compDist(tsLat, tsLng, smLat, smLng);
		double mSpeed, mTimeSpace;
		// Speed is compDist meters over whole seconds: the long division truncates the millisecond
		// gap, so 2500 ms counts as 2 s; points under 0.1 m apart give speed 0.10 rather than a
		// ratio.
		mTimeSpace = (tTimeSpace / (1000));
		if (dist < 0.100) {
			mSpeed = 0.10; // if two points is too near, speed reset to 0.1,
			// in case latest point is too near prev (eg, deviation.)
		} else {
			mSpeed = dist / mTimeSpace;
		}
		return mSpeed;
	}

	/**
	 * Raises values below defCompVal to it and drops the oldest once six are held.
	 */
	public void addSpeed(double speed) {
		if (speed < defCompVal) {
			speed = defCompVal;
		}
		if (speedArray.size() >= iMaxSpeedCounter) {
			speedArray.remove(0);
		}
		speedArray.add(speed);
	}

	/**
	 * With more than three speeds the highest and lowest are left out: 1, 2, 3, 10 sum to 16, less
	 * 11 is 5, over 2 is 2.5; otherwise it is the plain mean, and a total below defCompVal, or no
	 * speeds at all, gives defCompVal.
	 */
	private double compSpeedValue() {
		double compVal = defCompVal;
		if (speedArray.size() >= 1) {
			double maxVal = -1;
			double minVal = 9999.0;
			double totalSpeed = 0;
			for (int i = 0; i < speedArray.size(); i++) {
				double d1 = speedArray.get(i);
				if (!(maxVal > d1)) {
					maxVal = d1;
				}
				if (minVal > d1) {
					minVal = d1;
				}
				totalSpeed += d1;
			}
			if (!(totalSpeed < defCompVal)) {
				if (speedArray.size() > 3) { // leave out the highest and lowest
					compVal = (totalSpeed - maxVal - minVal)
							/ (speedArray.size() - 2);
				} else {
					compVal = totalSpeed / (speedArray.size());
				}
			}
		}
		return compVal;
	}

	/**
	 * 6,000,000 ms, or 100 minutes, between candidates restarts the window.
	 */
	private int iMaxTimeGap = 1000 * 6000;
	private ArrayList<TracePoint> tpArray = new ArrayList<TracePoint>();

	private int iMaxTimeGapForSpeed = 5000 * 1;

	/**
	 * A restarted window holds one point, so no average appears until it refills to half;
	 * otherwise the oldest candidate makes room at capacity.
	 */
	public void addTracePointCandidate(TracePoint tp) {

		int iSize = tpArray.size();
		// after a long time gap, restart the candidates from this point
		if (iSize > 0) {
			Long iLast = tpArray.get(iSize - 1).getTimeStamp();
			if (tp.getTimeStamp() - iLast > iMaxTimeGap) {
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
	 * Mean latitude, longitude and timestamp of all candidates, with accuracy 0 and type "lbs".
	 */
	private TracePoint compAverageTPValue() {
		int i;
		TracePoint tracepoint = null;
		int iAll = tpArray.size();
		double dLat = 0;
		double dLong = 0;
		Long lTimer = 0L;
		if (iAll < iMaxTPCounter / 2) { // only work with enough data queue, and
			// do the averaged smooth for potential
			// shake
			return tracepoint;
		}
		for (i = 0; i < iAll; i++) { // compute the averages value
			dLat += tpArray.get(i).getLatitude();
			dLong += tpArray.get(i).getLongitude();
			lTimer += tpArray.get(i).getTimeStamp();
		}
		lTimer = lTimer / iAll;
		dLat = dLat / iAll;
		dLong = dLong / iAll;
		tracepoint = new TracePoint(lTimer, dLat, dLong, 0, 0.0, "lbs");
		return tracepoint;
	}

	/**
	 * Returns {seconds, meters, m/s}; seconds are truncated, so 90 m over 4500 ms gives 4 s and
	 * 22.5 m/s, and under 1000 ms gives 0 s and speed 0; the absolute time keeps the speed
	 * non-negative.
	 */
	public static double[] calcInfo(long t1, double lat1, double lng1, long t2,
			double lat2, double lng2) {
		double mTime, mSpeed, mDistance;
		double[] mInfo = new double[3];
		mDistance = compDist(lat1, lng1, lat2, lng2);
		mInfo[1] = mDistance;
		MyApp.getInstance().appendLogContext("compDist dist = " + mDistance);
		mTime = (t2 - t1) / 1000; // units in s
		mSpeed = 0; // units in m/s
		if (mTime != 0) {
			mSpeed = mDistance / Math.abs(mTime);
		}
		mInfo[0] = mTime;
		mInfo[2] = mSpeed;
		return mInfo;
	}

	public static double EARTH_RADIUS = 6378137.0; // unit in m

	/**
	 * Spherical law of cosines with degree inputs; 0.001 degrees of latitude along one meridian
	 * gives about 111.3 m. distFrom uses the haversine form with radius 6371000, about 0.11%
	 * smaller.
	 */
	public static double compDist(double flat, double flng, double tlat,
			double tlng) {
		double mDist;
		double tmp_flat, tmp_flng;
		double tmp_tlat, tmp_tlng;
		tmp_flat = calcDegree(flat);
		tmp_flng = calcDegree(flng);
		tmp_tlat = calcDegree(tlat);
		tmp_tlng = calcDegree(tlng);
		// rounding can take the cosine of two equal points just above 1
		mDist = Math.acos(Math.min(1, Math.sin(tmp_flat) * Math.sin(tmp_tlat) // unit in m
				+ Math.cos(tmp_flat) * Math.cos(tmp_tlat)
				* Math.cos(tmp_flng - tmp_tlng)))
				* EARTH_RADIUS;
		mDist = Math.abs(mDist);
		return mDist;
	}

	public static double calcDegree(double lat) {
		return ((Math.PI * lat) / (180.0));
	}

	public static double compDist1(double flat, double flng, double tlat,
			double tlng) {
		double mDist;
		double tmp_flat, tmp_flng;
		double tmp_tlat, tmp_tlng;
		tmp_flat = calcDegree(flat);
		tmp_flng = calcDegree(flng);
		tmp_tlat = calcDegree(tlat);
		tmp_tlng = calcDegree(tlng);
		mDist = Math.acos(Math.min(1, Math.sin(tmp_flat) * Math.sin(tmp_tlat) // unit in m
				+ Math.cos(tmp_flat) * Math.cos(tmp_tlat)
				* Math.cos(tmp_flng - tmp_tlng)))
				* EARTH_RADIUS;
		mDist = Math.abs(mDist);
		return mDist;
	}

	public static double distFrom(double lat1, double lng1, double lat2,
			double lng2) {
		double earthRadius = 6371000.0; // unit in m
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double dist = earthRadius * c;
		return dist;
	}

	public static TracePoint getLastPoint() {
		TracePoint tp = null;
		if (MyApp.tracePointList != null) {
			int iSize = MyApp.tracePointList.size();
			if (iSize != 0) {
				tp = MyApp.tracePointList.get(iSize - 1);
			}
		}
		return tp;
	}

	/**
	 * A coordinate exactly 0.0 is discarded; gaps and speed come from calcInfo against the newest
	 * accepted point, staying 0 for the first, and a "gps" type takes the caller's speed instead.
	 */
	public static void addTracePoint(long timer, double lat, double lng,
			int acc, float speed, String type) {
		if (("" + lat).equalsIgnoreCase("0.0")
				|| ("" + lng).equalsIgnoreCase("0.0")) {
			return;
		}
		TracePoint lastTracePoint = getLastPoint();
		double mSpeed = 0;
		double mDistance = 0;
		double mTime = 0;
		double[] mInfo;
		if (lastTracePoint != null) {
			mInfo = calcInfo(lastTracePoint.getTimeStamp(),
					lastTracePoint.getLatitude(), lastTracePoint.getLongitude(),
					timer, lat, lng);
			if (mInfo.length >= 3) {
				mTime = mInfo[0];
				mDistance = mInfo[1];
				mSpeed = mInfo[2];
			}
			MyApp.getInstance().appendLogContext(
					"------> lastTracePoint.getTimeStamp() ="
							+ lastTracePoint.getTimeStamp());
			MyApp.getInstance().appendLogContext(
					"------> lastTracePoint.getLatitude() ="
							+ lastTracePoint.getLatitude());
			MyApp.getInstance().appendLogContext(
					"------> lastTracePoint.getLongitude() ="
							+ lastTracePoint.getLongitude());
			MyApp.getInstance().appendLogContext("------> timer =" + timer);
			MyApp.getInstance().appendLogContext("------> lat =" + lat);
			MyApp.getInstance().appendLogContext("------> lng =" + lng);
			MyApp.getInstance().appendLogContext("------> speed m/s =" + mSpeed);
		}
		if (type.equalsIgnoreCase("gps")) {
			mSpeed = speed;
		}
		TracePoint tracepoi = new TracePoint(timer, lat, lng, acc, mSpeed,
				type);
		tracepoi.setDistanceGap(mDistance);
		tracepoi.setTimeGap(mTime);
		addTracePoint(tracepoi);
	}

	public static void addTracePoint(TracePoint tracepoi) {
		int iSize;
		iSize = MyApp.tracePointList.size();
		if (iSize >= iMaxBuffer) {
			MyApp.tracePointList.remove(0);
		}
		MyApp.tracePointList.add(tracepoi);

	}

	/**
	 * Also advances the counter in setFilterParas, which retunes the filter on every twelfth call.
	 */
	public static void addSetPoint(TracePoint tracepoi) {
		int iSize;
		iSize = MyApp.setPointList.size();
		if (iSize >= TracePointFilter.iMaxSetBuffer) {
			MyApp.setPointList.remove(0);
		}
		MyApp.setPointList.add(tracepoi);
		setFilterParas(MyApp.setPointList);
	}

	public static int iMaxBuffer = 10;

	// setting: parameter
	private static int iSetStep = 10;
	private static int iCounter = 0;
	private static double dCutPct = 0.5;

	/**
	 * Post-increment with a strict test: counts 0 to 10 return, and the twelfth call sees 11,
	 * resets it and retunes.
	 */
	private static void setFilterParas(ArrayList<TracePoint> list) {
		MyApp.getInstance().appendLogContext(
				"setFilterParas called  iCounter = " + iCounter + " iSetStep = "
						+ iSetStep + " list=" + list.size());
		if (iCounter++ > iSetStep) {
			iCounter = 0;
		} else {
			return;
		}
		ArrayList<Integer> iList = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			iList.add(list.get(i).getAccuracy());
			MyApp.getInstance().appendLogContext(
					"list.get(i).getAccuracy() = " + list.get(i).getAccuracy());
		}
		Collections.sort(iList, new SortAccurary());

		int iIndex = (int) ((iList.size()) * dCutPct);

		if (iIndex < 0) {
			iIndex = 0;
		}
		if (iIndex >= iList.size()) {
			iIndex = iList.size() - 1;
		}
		int iCount = 0;
		int iGapSum = 0;

		for (int i = 0; i < iIndex; i++) {
			MyApp.getInstance().appendLogContext(
					"setpara i= " + i + " " + iList.get(i));
			iCount++;
			iGapSum += iList.get(i);

		}
		double dGap = (double) iGapSum / iCount;
		// iIndex is the truncated half of the count, 6 for 12 or 13 entries; with positions 0 to 5
		// summing to 120 and position 6 holding 30, minDistFinal becomes 20 and gpsAcValueBad 45.
		locationPoint_parameter_reset(iList.get(iIndex), dGap);

	}

}
