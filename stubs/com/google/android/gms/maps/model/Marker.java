// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API v2): a marker
// kept on the plain map.
package com.google.android.gms.maps.model;

import com.amap.api.maps.PlainMap;

public class Marker {
	private final PlainMap map;
	private final PlainMap.Item item = new PlainMap.Item(false, this);

	public Marker(PlainMap map, MarkerOptions options) {
		this.map = map;
		item.lat = options.position.latitude;
		item.lng = options.position.longitude;
		item.title = options.title;
		item.icon = options.icon != null ? options.icon.bitmap : null;
		item.anchorU = options.anchorU;
		item.anchorV = options.anchorV;
		map.add(item);
	}

	/** The angle runs clockwise. */
	public void setRotation(float rotation) {
		item.rotation = rotation;
		map.changed();
	}

	public void setPosition(LatLng position) {
		item.lat = position.latitude;
		item.lng = position.longitude;
		map.changed();
	}

	public LatLng getPosition() {
		return new LatLng(item.lat, item.lng);
	}

	public void setVisible(boolean visible) {
		item.visible = visible;
		if (!visible) {
			map.hideWindow(item);
		}
		map.changed();
	}

	public void showInfoWindow() {
		if (item.visible) {
			map.showWindow(item);
		}
	}

	public void hideInfoWindow() {
		map.hideWindow(item);
	}

	public void remove() {
		map.remove(item);
	}

	public void setIcon(BitmapDescriptor icon) {
		item.icon = icon != null ? icon.bitmap : null;
		map.changed();
	}

	public String getTitle() {
		return item.title;
	}
}
