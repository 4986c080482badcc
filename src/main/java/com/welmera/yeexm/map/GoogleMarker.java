/*
 * Pairs a map Marker with an object of the caller's choosing; the marker is fixed at construction
 * and the object is set later.
 */
package com.welmera.yeexm.map;

import com.google.android.gms.maps.model.Marker;

/**
 * A Google map marker with an object attached (the sid of the user it shows), which the Marker
 * itself cannot carry.
 */
public class GoogleMarker {
	private Marker marker;
	/**
	 * Null until setObject is called.
	 */
	private Object object;

	public GoogleMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
