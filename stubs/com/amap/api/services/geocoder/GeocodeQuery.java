// Stand-in for com.amap.api.services.geocoder.GeocodeQuery (AMap search SDK): a place name to
// look up, within a city if one is given.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
