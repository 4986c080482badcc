// Stand-in for com.amap.api.maps.model.CircleOptions (AMap 3D map SDK).
package com.amap.api.maps.model;

import android.graphics.Color;

public class CircleOptions {
	LatLng center;
	double radius;
	float strokeWidth = 10;
	int strokeColor = Color.BLACK, fillColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}
}
