// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API v2, the old API with
// getMap and OnCameraChangeListener): keeps the markers, circles, camera and listeners the app
// gives it on the plain map of the AMap stand-in, and calls the listeners on taps and camera moves.
package com.google.android.gms.maps;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.PlainMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapLoadedCallback loadedCallback;

	// The SDK's default camera: 0,0 at zoom 2; zoom runs from 2 to 21.
	final PlainMap plain = new PlainMap(new PlainMap.Listener() {
		@Override
		public void cameraChanged(boolean finished) {
			// The old listener hears of a change once it has ended.
			if (finished && cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(getCameraPosition());
			}
		}

		@Override
		public void touched(MotionEvent event) {
		}

		@Override
		public void tapped(double lat, double lng, PlainMap.Item marker) {
			if (marker != null) {
				Marker m = (Marker) marker.owner;
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
					// The SDK also centres the camera on the marker here, while this stub only
					// opens its window.
					m.showInfoWindow();
				}
			} else if (mapClickListener != null) {
				mapClickListener.onMapClick(new LatLng(lat, lng));
			}
		}

		@Override
		public View infoWindow(PlainMap.Item marker) {
			if (infoWindowAdapter == null) {
				return null;
			}
			View v = infoWindowAdapter.getInfoWindow((Marker) marker.owner);
			return v != null ? v : infoWindowAdapter.getInfoContents((Marker) marker.owner);
		}

		@Override
		public void infoWindowClicked(PlainMap.Item marker) {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick((Marker) marker.owner);
			}
		}

		@Override
		public void loaded() {
			if (loadedCallback != null) {
				loadedCallback.onMapLoaded();
			}
		}
	}, 0, 0, 2, 2, 21);
	private final UiSettings uiSettings = new UiSettings(plain);

	GoogleMap() {
	}

	/** The plain view has no tiles, so every map type looks the same. */
	public void setMapType(int type) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(new LatLng(plain.lat, plain.lng), plain.zoom, plain.tilt, plain.bearing);
	}

	public void animateCamera(CameraUpdate update) {
		animateCamera(update, null);
	}

	/** Moves the camera at once (no animation steps) and then reports the end. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		update.apply(plain);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(plain, options);
	}

	public Circle addCircle(CircleOptions options) {
		return new Circle(plain, options);
	}
}
