/*
 * Value holder fixed at construction. The title and coordinates are read through getters, and the
 * type is kept as given.
 */
package com.welmera.yeexm.searchlocation;

/**
 * A place the user can pick: type 0 is the looked-up address of the touched point, type 1 a
 * place found nearby or by search. Two POIs are equal only when they are the same object.
 */
public class POI {
	private int type;
	private String title;
	private double latitude;
	private double longitude;

	/**
	 * Latitude comes before longitude.
	 */
	public POI(int type, String title, double latitude, double longitude) {
		this.type = type;
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
