// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy:
// hands on to android.location.LocationManager and passes its fixes on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = false;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * "lbs" (AMap's network location) asks the network provider, and GPS as well when enabled;
	 * any other name is taken as a framework provider. Providers the device lacks are skipped.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		final Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler handler = new Handler(looper);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(final Location location) {
				// the fix is converted and handed on in a message of its own, after the framework's listeners
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(new AMapLocation(location));
					}
				});
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		List<String> wanted = new ArrayList<String>();
		if ("lbs".equals(provider)) {
			wanted.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				wanted.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			wanted.add(provider);
		}
		List<String> present = manager.getAllProviders();
		for (String name : wanted) {
			if (!present.contains(name)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(name, minTime, minDistance, forward, looper);
			} catch (SecurityException e) {
				Log.e("LocationManagerProxy", "no location permission for " + name, e);
			}
		}
		forwards.put(listener, forward);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = forwards.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}
}
