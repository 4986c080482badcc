// Stand-in for com.amap.api.services.geocoder.GeocodeSearch (AMap search SDK): hands both
// directions on to android.location.Geocoder, off the main thread, and answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private static final String TAG = "GeocodeSearch";
	/** The callers take 0 as success (the old search SDK's code); any other code is a failure. */
	private static final int SUCCESS = 0, FAILED = 1;
	private static final int MAX_RESULTS = 10;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** Gets the addresses found, or null when the lookup failed. */
	private interface Answer {
		void found(List<Address> addresses);
	}

	private final Geocoder geocoder;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The first address found gives the formatted address; the further ones within the query's
	 * radius are its places. A point without any address fails.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final LatLonPoint p = query.getPoint();
		lookUp(p.getLatitude(), p.getLongitude(), null, new Answer() {
			@Override
			public void found(List<Address> addresses) {
				RegeocodeResult result = null;
				if (addresses != null && !addresses.isEmpty()) {
					List<PoiItem> pois = new ArrayList<PoiItem>();
					float[] distance = new float[1];
					// Places come only from the further results of this one reverse lookup, so
					// there are at most nine of them with MAX_RESULTS at 10. The AMap service
					// instead searches for points of interest around the point.
					for (Address a : addresses.subList(1, addresses.size())) {
						if (a.hasLatitude() && a.hasLongitude()) {
							Location.distanceBetween(p.getLatitude(), p.getLongitude(), a.getLatitude(), a.getLongitude(), distance);
							if (distance[0] <= query.radius) {
								pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()),
										a.getFeatureName() != null ? a.getFeatureName() : format(a)));
							}
						}
					}
					result = new RegeocodeResult(query, new RegeocodeAddress(format(addresses.get(0)), pois));
				}
				if (listener != null) {
					listener.onRegeocodeSearched(result, result != null ? SUCCESS : FAILED);
				}
			}
		});
	}

	/** Finding nothing is a success with an empty list. */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		// The city is only appended to the name text for the platform geocoder, whereas the AMap
		// service takes it as a query parameter of its own. Results outside that city are kept
		// here.
		String name = query.city == null || query.city.isEmpty() ? query.locationName : query.locationName + ", " + query.city;
		lookUp(0, 0, name, new Answer() {
			@Override
			public void found(List<Address> addresses) {
				GeocodeResult result = null;
				if (addresses != null) {
					List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
					for (Address a : addresses) {
						if (a.hasLatitude() && a.hasLongitude()) {
							list.add(new GeocodeAddress(format(a), new LatLonPoint(a.getLatitude(), a.getLongitude())));
						}
					}
					result = new GeocodeResult(list);
				}
				if (listener != null) {
					listener.onGeocodeSearched(result, result != null ? SUCCESS : FAILED);
				}
			}
		});
	}

	private static String format(Address a) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			sb.append(i > 0 ? ", " : "").append(a.getAddressLine(i));
		}
		return sb.length() == 0 && a.getFeatureName() != null ? a.getFeatureName() : sb.toString();
	}

	/** Looks up the name if one is given, else the point. */
	private void lookUp(final double lat, final double lng, final String name, final Answer answer) {
		try {
			if (Build.VERSION.SDK_INT >= 33) {
				Geocoder.GeocodeListener done = new Geocoder.GeocodeListener() {
					@Override
					public void onGeocode(List<Address> addresses) {
						answerOnMain(answer, addresses);
					}

					@Override
					public void onError(String message) {
						Log.e(TAG, "lookup failed: " + message);
						answerOnMain(answer, null);
					}
				};
				if (name == null) {
					geocoder.getFromLocation(lat, lng, MAX_RESULTS, done);
				} else {
					geocoder.getFromLocationName(name, MAX_RESULTS, done);
				}
				return;
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "lookup failed", e);
			answerOnMain(answer, null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				List<Address> addresses = null;
				try {
					addresses = name == null ? geocoder.getFromLocation(lat, lng, MAX_RESULTS)
							: geocoder.getFromLocationName(name, MAX_RESULTS);
				} catch (IOException | IllegalArgumentException e) {
					Log.e(TAG, "lookup failed", e);
				}
				answerOnMain(answer, addresses);
			}
		}.start();
	}

	private void answerOnMain(final Answer answer, final List<Address> addresses) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				answer.found(addresses);
			}
		});
	}
}
