/*
 * Obtains fixes from the AMap location proxy and writes them into the shared FindmeDataList. In
 * one-shot mode, set by the single-argument constructor, the first good fix stops updates and
 * broadcasts LOCATION_GET_SUCCESS; in continuous mode each fix broadcasts an intent whose action
 * is the package name. stopLocation clears the started flag so startLocation can request updates
 * again. The first good fix, tracked by GenLocation.isFirstLocation, also sets
 * MyLocationService.isCheckLocation, which stops MyLocationListener from re-checking the region.
 */
package com.welmera.yeexm.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.trace.TracePoint;
import com.welmera.yeexm.trace.TracePointFilter;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.Rectangle;

public class AmapLocation implements AMapLocationListener {

	private LocationManagerProxy mLocationManagerProxy;
	// 更新位置需要的1、距离、2、最小时间间隔
	private int iMinTimeGap;
	private int iMinDistance;

	private Context context;
	public final static String LOCATION_GET_SUCCESS = "com.welmera.yeexm.location.get.success";

	private boolean bStarted = false;

	private boolean isGetLocationOnce = false;

	public AmapLocation(Context context) {
		this.context = context;
		// One-shot mode leaves iMinTimeGap and iMinDistance at 0, so startLocation requests
		// updates with 0 for both.
		this.isGetLocationOnce = true;
		InitLocation();
	}

	public AmapLocation(Context context, int iMinTimeGap, int iMinDistance) {
		this.context = context;
		// The proxy is fetched before the thresholds are assigned; the order does not matter
		// because they are read only in startLocation.
		InitLocation();
		this.iMinDistance = iMinDistance;
		this.iMinTimeGap = iMinTimeGap;

	}

	private void InitLocation() {

		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		mLocationManagerProxy.setGpsEnable(true);
	}

	public void clearLocation() {

	}

	public void startLocation() {
		MyApp.getInstance().appendLogContext("开始Amap定位");
		// The flag keeps repeated calls from registering this listener twice; only stopLocation
		// resets it.
		if (bStarted == false) {
			mLocationManagerProxy.requestLocationData(
					"lbs", iMinTimeGap,
					iMinDistance, this);
			bStarted = true;
		}
	}

	public void stopLocation() {
		MyApp.getInstance().appendLogContext("停止Amap定位");
		mLocationManagerProxy.removeUpdates(this);
		bStarted = false;
	}

	@SuppressWarnings("deprecation")
	public void clear() {

	}

	public void onLocationChanged(Location location) {

	}

	@SuppressWarnings("deprecation")
	public void onLocationChanged(AMapLocation location) {
		// A fix counts as good only when it is non-null and its AMap error code is 0.
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			Log.v("location2", "onLocationChanged called long = "
					+ location.getLongitude() + " " + location.getLatitude());
			if (location != null) {
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("    error code : ");
				updateView(location, isGetLocationOnce);
			}
		} else {
			Log.e("AmapErr",
					"Location ERR:" + (location != null
							? location.getAMapException().getErrorCode() : "null"));
			// A null fix or a non-zero error code marks the device as inside China without
			// touching the stored position.
			FindmeDataList.getFindmeDataList().setChina(true);
		}

	}

	public void onProviderDisabled(String provider) {

	}

	@SuppressWarnings("deprecation")
	public void onProviderEnabled(String provider) {

	}

	// provider放回gps、network表示定位的方式
	@SuppressWarnings("deprecation")
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@SuppressWarnings("deprecation")
	private void updateView(AMapLocation location, boolean isGetLocationOnce) {
		if (location != null) {
			Log.e("test", "updateView location ");
			FindmeDataList fdList = FindmeDataList.getFindmeDataList();
			// 精度
			fdList.setAccuracy((int) location.getAccuracy());
			FindmeDataList.SaveObjectData();

			FindmeDataList.getFindmeDataList().setLocation(true);
			// 判断是否是喜欢国内还是国外
			if (GenLocation.isFirstLocation == false) {

				// Reached only while the static GenLocation.isFirstLocation is false, so only the
				// first good fix of any AmapLocation instance sets the region here and marks
				// isCheckLocation.
				GeoCoordinate GeoCoord = new GeoCoordinate(
						location.getLatitude(), location.getLongitude());

				fdList.setChina(Rectangle.IsInsideChina(GeoCoord));
				MyLocationService.isCheckLocation = true;

				if (fdList.isChina() == true) {
				}
				GenLocation.isFirstLocation = true;
			}

			// Inside China the combined lat,lng string holds the bd_encrypt output. For example, a
			// fix at 39.9,116.4 is stored as about 39.906,116.406, which is the fixed 0.006 and
			// 0.0065 shifts plus small trigonometric terms. lastLat and lastLng keep the raw AMap
			// values.
			if (fdList.isChina() == true) {
				GeoCoordinate GeoCoord = EvilTransform.bd_encrypt(
						location.getLatitude(), location.getLongitude());

				fdList.setLastLatLng(GeoCoord.Latitude + ","
						+ GeoCoord.Longitude);// 存储经纬度并分割总的显示全部的经纬度字符串
				fdList.setLastLat(location.getLatitude());// 手机所处纬度
				fdList.setLastLng(location.getLongitude());// 手机所处经度
				fdList.setLastSpeed(location.getSpeed());
				String log = "高德坐标转换: " + location.getProvider() + " :"
						+ "" + location.getLatitude() + " , "
						+ location.getLongitude() + " , " + GeoCoord.Latitude
						+ " , " + GeoCoord.Longitude + "  速度："
						+ location.getSpeed();
				MyApp.getInstance().appendLogContext(log);
			} else {
				String log = "高德GPS坐标: " + location.getProvider() + " :" + ""
						+ location.getLatitude() + " , "
						+ location.getLongitude() + "  速度："
						+ location.getSpeed();
				MyApp.getInstance().appendLogContext(log);
				fdList.setLastLatLng(location.getLatitude() + ","
						+ location.getLongitude());// 存储经纬度并分割总的显示全部的经纬度字符串
				fdList.setLastLat(location.getLatitude());// 手机所处纬度
				fdList.setLastLng(location.getLongitude());// 手机所处经度
				fdList.setLastSpeed(location.getSpeed());
			}

			// 获取当前速度
			TracePointFilter.getInstance().locationPoint(fdList.getLastLat(),
					fdList.getLastLng(), fdList.getAccuracy(),
					fdList.getLastSpeed(), location.getProvider());
			// The raw fix was just fed to TracePointFilter; the current speed comes from its last
			// point and falls back to 0 when it has none.
			TracePoint tp = TracePointFilter.getInstance().getLastPoint();
			float fSpeed = 0;
			if (null != tp)
				fSpeed = (float) tp.getSpeed();
			fdList.setCurrentSpeed(fSpeed);
			Log.e("test", "getCurrentSpeed " + fdList.getCurrentSpeed());

			MyApp.getInstance().appendLogContext(
					"getCurrentSpeed " + fdList.getCurrentSpeed());
			// The region flag is recomputed from the raw fix on every good fix, overriding
			// whatever the first-fix block or the error branch set.
			boolean isChina = Rectangle
					.IsInsideChina(new GeoCoordinate(location.getLatitude(),
							location.getLongitude()));
			fdList.setChina(isChina);

			Log.e("test", "ischina" + isChina);

			// One-shot mode stops updates before broadcasting, so receivers of
			// LOCATION_GET_SUCCESS see the data already stored above.
			if (this.isGetLocationOnce == true) {
				Log.e("test", "定位一次成功,准备关闭gps");
				stopLocation();

				Intent intent = new Intent(LOCATION_GET_SUCCESS);
				MyApp.getInstance().sendBroadcast(intent);

			} else {
				// 通知位置已更新
				Intent mIntent = new Intent(
						MyApp.getInstance().getPackageName());
				MyApp.getInstance().sendBroadcast(mIntent);
			}

		}
	}
}
