// Stand-in for com.amap.api.maps.AMap (AMap 3D map SDK): keeps the markers, circles, camera and
// listeners the app gives it on a PlainMap, and calls the listeners on touches, taps and camera moves.
package com.amap.api.maps;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private OnMapTouchListener touchListener;
	private OnMapLoadedListener loadedListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapClickListener mapClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;

	// The SDK's default camera: Beijing at zoom 10; zoom runs from 3 to 20.
	final PlainMap plain = new PlainMap(new PlainMap.Listener() {
		@Override
		public void cameraChanged(boolean finished) {
			if (cameraChangeListener != null) {
				cameraChangeListener.onCameraChange(getCameraPosition());
				if (finished) {
					cameraChangeListener.onCameraChangeFinish(getCameraPosition());
				}
			}
		}

		@Override
		public void touched(MotionEvent event) {
			if (touchListener != null) {
				touchListener.onTouch(event);
			}
		}

		@Override
		public void tapped(double lat, double lng, PlainMap.Item marker) {
			if (marker != null) {
				Marker m = (Marker) marker.owner;
				if (markerClickListener == null || !markerClickListener.onMarkerClick(m)) {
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
			// A view from getInfoContents is shown bare, without the default window frame that the
			// SDK draws around such contents.
			return v != null ? v : infoWindowAdapter.getInfoContents((Marker) marker.owner);
		}

		@Override
		public void infoWindowClicked(PlainMap.Item marker) {
		}

		@Override
		public void loaded() {
			if (loadedListener != null) {
				loadedListener.onMapLoaded();
			}
		}
	}, 39.90923, 116.397428, 10, 3, 20);
	private final UiSettings uiSettings = new UiSettings(plain);

	AMap() {
	}

	/** The plain view has no tiles, so every map type looks the same. */
	public void setMapType(int type) {
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		loadedListener = listener;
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

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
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
