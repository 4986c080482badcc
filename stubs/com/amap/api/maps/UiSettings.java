// Stand-in for com.amap.api.maps.UiSettings (AMap 3D map SDK). The plain map draws no controls,
// logo or compass and has no rotate gesture; "all gestures" switches its dragging.
package com.amap.api.maps;

public class UiSettings {
	private final PlainMap map;

	UiSettings(PlainMap map) {
		this.map = map;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		map.gestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}
}
