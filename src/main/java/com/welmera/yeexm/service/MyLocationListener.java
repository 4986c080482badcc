/*
 * Feeds platform location fixes into the shared FindmeDataList, storing the position string and
 * accuracy on every fix. Until MyLocationService.isCheckLocation becomes true, each fix also sets
 * the located flag and recomputes the China flag. When that flag flips while the user is logged
 * in, a PushServicesAsyncTask is started with "3" and either "31" for inside or "32" for outside.
 * The status and provider callbacks only log.
 */
package com.welmera.yeexm.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.welmera.yeexm.multiserver.PushServicesAsyncTask;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.Rectangle;

/**
 * locationlistener
 */
public class MyLocationListener implements LocationListener{

	private static final String TAG = "MyLocationListener";
	private Context context;
	public MyLocationListener(Context context){
		this.context = context;
	}
	
	public void onLocationChanged(Location location) {
		updateView(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.e("test","onStatusChanged... provider " + provider + " status " + status);	
	}

	public void onProviderEnabled(String provider) {
		Log.e("test","onProviderEnabled...");	
	}

	public void onProviderDisabled(String provider) {
		Log.e("test","onProviderDisabled...");	
	}

	/**
	 * 更新页面
	 * 
	 * @param location
	 */
	private void updateView(Location location) {
		Log.e("test", "MyLocationListener updateView");	
		if (location != null) {
			FindmeDataList fdList = FindmeDataList.getFindmeDataList();
			fdList.setLastLatLng(location.getLatitude() + "," + location.getLongitude());
			fdList.setAccuracy((int) location.getAccuracy());
			// isCheckLocation is static and is set by the first fix in MyLocationService or
			// AmapLocation; after that, this listener stops touching the region flags.
			if(!MyLocationService.isCheckLocation){
				 FindmeDataList.getFindmeDataList().setLocation(true);
				    GeoCoordinate GeoCoord = new GeoCoordinate(location.getLatitude(), location.getLongitude());
						
						    boolean newIsChina = Rectangle.IsInsideChina(GeoCoord);
						    // The old flag is read before setChina below, so the comparison sees
						    // the previous region.
						    boolean oldIsChina = fdList.isChina();
						    if(newIsChina!=oldIsChina && fdList.getisLogin())
						    { 	// 更改用户的位置也要修改服务器端中的喜欢例表
								// 注册完之后，才能修改
							PushServicesAsyncTask change = new PushServicesAsyncTask(
										this.context, fdList);
								change.execute("3", newIsChina ? "31" : "32");					
						    }
						   
						    fdList.setChina(newIsChina);
			}
		
			Log.e("MyLocationListener",
					"LM getLongitude() " + location.getLongitude() + " getLatitude() "
							+ location.getLatitude() + " fd.Accuracy "
							+ fdList.getAccuracy());
		}

	}
	
	/**
	 * 检查是否在国内，如果改变 修改用户的喜欢
	 */
	private void checkIsChina(Location location) {
		// Runs the same comparison as updateView but does not store the new flag, and the task
		// gets a null context.
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		boolean isOld = fdList.isChina();
		GeoCoordinate GeoCoord = new GeoCoordinate(location.getLatitude(),
				location.getLongitude());
		boolean isNew = Rectangle.IsInsideChina(GeoCoord);
		
		if (isNew != isOld && fdList.getisLogin()) {
			// 更改用户的位置也要修改服务器端中的喜欢例表
			// 注册完之后，才能修改
			PushServicesAsyncTask setNew = new PushServicesAsyncTask(null,
					fdList);
			setNew.execute("3", isNew ? "31" : "32");
		}
	}

}
