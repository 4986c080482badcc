/*
 * Wraps one publicly writable GeoCoordinate, set at construction, for getAddress to check against
 * null.
 */
package com.welmera.yeexm.util;

import com.welmera.yeexm.service.GeoCoordinate;

public class GoogleGeocoder {
	public GeoCoordinate geoCoord = null;
	public GoogleGeocoder(GeoCoordinate coord) {
        this.geoCoord = coord;
    }
	
	public String getAddress(){
		if(geoCoord != null){
		}
		return null;
	}
}
