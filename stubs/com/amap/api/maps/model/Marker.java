// Stand-in for com.amap.api.maps.model.Marker (AMap 3D map SDK): a marker kept on the plain map.
package com.amap.api.maps.model;

import com.amap.api.maps.PlainMap;

public class Marker {
	private final PlainMap map;
	private final PlainMap.Item item = new PlainMap.Item(false, this);
	private Object object;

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

	/** The angle runs counter-clockwise. */
	public void setRotateAngle(float angle) {
		item.rotation = -angle;
		map.changed();
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public void setPosition(LatLng position) {
		item.lat = position.latitude;
		item.lng = position.longitude;
		map.changed();
	}

	public LatLng getPosition() {
		return new LatLng(item.lat, item.lng);
	}

	public void setToTop() {
		map.toTop(item);
	}

	public void showInfoWindow() {
		map.showWindow(item);
	}

	public void hideInfoWindow() {
		map.hideWindow(item);
	}

	public void setIcon(BitmapDescriptor icon) {
		item.icon = icon != null ? icon.bitmap : null;
		map.changed();
	}

	public void setTitle(String title) {
		item.title = title;
	}

	public String getTitle() {
		return item.title;
	}
}
