// Stand-in for com.amap.api.maps.model.Circle (AMap 3D map SDK): a circle kept on the plain map.
package com.amap.api.maps.model;

import com.amap.api.maps.PlainMap;

public class Circle {
	private final PlainMap map;
	private final PlainMap.Item item = new PlainMap.Item(true, this);

	public Circle(PlainMap map, CircleOptions options) {
		this.map = map;
		item.lat = options.center.latitude;
		item.lng = options.center.longitude;
		item.radius = options.radius;
		item.strokeWidth = options.strokeWidth;
		item.strokeColor = options.strokeColor;
		item.fillColor = options.fillColor;
		map.add(item);
	}

	public void setRadius(double radius) {
		item.radius = radius;
		map.changed();
	}

	public void setCenter(LatLng center) {
		item.lat = center.latitude;
		item.lng = center.longitude;
		map.changed();
	}
}
