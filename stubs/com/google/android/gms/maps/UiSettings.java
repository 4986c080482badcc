// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API v2). The plain map
// draws no controls or compass and has no rotate gesture; "all gestures" switches its dragging.
package com.google.android.gms.maps;

import com.amap.api.maps.PlainMap;

public class UiSettings {
	private final PlainMap map;

	UiSettings(PlainMap map) {
		this.map = map;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		map.gestures = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
