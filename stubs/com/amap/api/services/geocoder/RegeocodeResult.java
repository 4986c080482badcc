// Stand-in for com.amap.api.services.geocoder.RegeocodeResult (AMap search SDK).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeQuery query;
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		this.query = query;
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}

	public RegeocodeQuery getRegeocodeQuery() {
		return query;
	}
}
