/*
 * A started service that registers the platform LocationManager for fine, high-power fixes and
 * hands them to a MyLocationListener. Each onStart reruns initLocation, which picks the best
 * enabled provider for the Criteria, requests updates every 2000 ms or 2 units of distance, and
 * seeds the shared data from the last known network fix. onDestroy removes the listener.
 * isCheckLocation is a static flag shared with MyLocationListener and AmapLocation; once it is
 * true, the listener no longer re-checks the region.
 */
package com.welmera.yeexm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.Rectangle;

public class MyLocationService extends Service {

	private static final String TAG = "ServiceDemo";
	/**
	 * the Criteria's object
	 */
	private Criteria ct;
	/** the LocationManager's targer */
	private LocationManager lm;
	/** the provider's name */
	private String provider;
	private boolean isFirst = true;
	public static boolean isCheckLocation = false;


	@Override
	public IBinder onBind(Intent intent) {
		
	        // Returning null means clients can only start this service, not bind to it.
	        return null;
	}

	@Override
	public void onCreate() {
		Log.e(TAG, "ServiceDemo onCreate");
		super.onCreate();
	}
	/**
	 * @param intent the intent
	 * @param startId the id which is not null at the first time
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "ServiceDemo onStart");
		
		initLocation();
		super.onStart(intent, startId);
	}
	
	/**
	 * release the location listener
	 * @see android.app.Service#onDestroy()
	 */
	public void onDestroy() {
		Log.e("TAG", "onDestroy service");
		

		// lm is still null if onStart never ran, so there is nothing to unregister.
		if (lm != null ) {
			lm.removeUpdates(mMyLocationListenner);

		}
		 	mMyLocationListenner = null;
		super.onDestroy();
	}
	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "ServiceDemo onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	 /**
	  * 初始化定位信息
	  * Init location
	  */
	 private void initLocation(){
		 // 获取location管理器 
		 lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);   
		 if(null == lm){
			 Log.e("test", "initLocation lm is null...");
			 return;
		 }
		 else{
			 Log.e("test", "initLocation getSystemService...");
			 // 实例化一个Criteria对象(就是为查询最好的Provider而生，例如实例化该对象然后设置setAccuracy相关精度等
		     // 条件后，可以通过lm的getBestProvider的方法查询最好的Provider)
		     ct = new Criteria();
		     
		     // 定位精度要求
		     ct.setAccuracy(Criteria.ACCURACY_FINE);
		     // 设置是否需要得到海拔
		     ct.setAltitudeRequired(true);
		     // 设置是否需要得到方位
		     ct.setBearingRequired(true);
		     // 设置是否需要获得速度
		     ct.setSpeedRequired(true);
		     // 允许付费
		     ct.setCostAllowed(true);
		     // 电量消耗要求
		     ct.setPowerRequirement(Criteria.POWER_HIGH);
		     provider = lm.getBestProvider(ct, true);
		     // One listener object is reused across onStart calls, so the single removeUpdates
		     // call in onDestroy unregisters it.
		     if(mMyLocationListenner==null){
		    	 mMyLocationListenner = new MyLocationListener(this);
		     }
		     // 设置时间间隔获得新坐标，也即每2秒得到一次坐标
		     try{
		    	 // getBestProvider returns null when no enabled provider matches. The resulting
		    	 // exception, like a missing-permission failure, lands in the catch below, and
		    	 // then no updates are registered.
		    	 lm.requestLocationUpdates(provider, 2 * 1000, 2, mMyLocationListenner);
		    	 // The seed fix always comes from the network provider, whichever provider was
		    	 // chosen above.
		    	 Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    	 // 更新定位 坐标 
		    	 if (location != null) {
		    		 updateView(location);
		    	 }
		     }catch(Exception ex){
		    	 ex.printStackTrace();
		     }		    
		 }
	 }
	
	
	 
	private MyLocationListener mMyLocationListenner;
	
	 /**
	  * update UI by the location information
	  * @param location the location information
	  */
	 private void updateView(Location location) {
			if (location != null) {
				FindmeDataList fdList = FindmeDataList.getFindmeDataList();
				fdList.setLastLatLng(location.getLatitude() + "," + location.getLongitude());
				fdList.setAccuracy((int) location.getAccuracy());
				
				FindmeDataList.SaveObjectData();
				
				 FindmeDataList.getFindmeDataList().setLocation(true);
				 //check location 表明获取到location
				 if(isFirst){
					    // isFirst is per service instance, so only its first fix sets the China
					    // flag and isCheckLocation; later fixes only refresh position and
					    // accuracy.
					    GeoCoordinate GeoCoord = new GeoCoordinate(location.getLatitude(), location.getLongitude());
								
					    fdList.setChina(Rectangle.IsInsideChina(GeoCoord));	  
					    isCheckLocation = true;
					    if(fdList.isChina()==true)
					    {
					    }
					    isFirst = false;
				 }

				Log.e(TAG,
						"LM getLongitude() " + location.getLongitude() + " getLatitude() "
								+ location.getLatitude() + " fd.Accuracy "
								+ fdList.getAccuracy());
			}
		}

	
	}
