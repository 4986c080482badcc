// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps Android API v2).
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// The SDK throws if southwest is north of northeast.
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
