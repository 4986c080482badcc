/*
 * Holds a mutable latitude/longitude pair in degrees. autoConvertCoord applies
 * EvilTransform.transform and autoEncryptCoord applies gcj2wgs, each only when
 * Rectangle.IsInsideChina accepts the point; otherwise the point comes back unchanged in a new
 * object.
 */
package com.welmera.yeexm.service;

import com.welmera.yeexm.util.Rectangle;

public class GeoCoordinate 
{
	/// <summary>
	/// Latitude, in degree
	/// </summary>
	public double Latitude;

	/// <summary>
	/// Longitude, in degree
	/// </summary>
	public double Longitude;
	
	public GeoCoordinate()
	{
		
	}
	
	public GeoCoordinate(double lat, double lng)
	{
		Latitude = lat;
		Longitude = lng;
	}
	
	public static GeoCoordinate autoConvertCoord(double lat, double lng){
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
		if (Rectangle.IsInsideChina(GeoCoord)) {
			GeoCoord = EvilTransform.transform(GeoCoord.Latitude, GeoCoord.Longitude);
		}
		
		return GeoCoord;
	}
	
	public static GeoCoordinate autoEncryptCoord(double lat, double lng){
		GeoCoordinate GeoCoord = new GeoCoordinate(lat, lng);
		if (Rectangle.IsInsideChina(GeoCoord)) {
			GeoCoord = EvilTransform.gcj2wgs(GeoCoord.Latitude, GeoCoord.Longitude);
		}
		
		return GeoCoord;
	}
}
