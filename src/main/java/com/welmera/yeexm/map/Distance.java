/*
 * Stateless geometry on a spherical earth: degrees become radians, and the haversine formula gives
 * the arc length.
 */
package com.welmera.yeexm.map;

public class Distance {
	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Great-circle (haversine) distance in metres between two points given longitude first.
	 */
	public static double GetDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double sinHalfLat = Math.sin((radLat2 - radLat1) / 2);
		double sinHalfLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = sinHalfLat * sinHalfLat + Math.cos(radLat1) * Math.cos(radLat2) * sinHalfLng * sinHalfLng;
		// The min keeps asin from getting a rounding result just above 1; one degree of latitude
		// along a meridian gives about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
