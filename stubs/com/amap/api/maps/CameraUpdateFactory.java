// Stand-in for com.amap.api.maps.CameraUpdateFactory (AMap 3D map SDK).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.move(target.latitude, target.longitude, zoom, m.tilt, m.bearing);
			}
		};
	}

	public static CameraUpdate changeLatLng(LatLng target) {
		return newLatLngZoom(target, Float.NaN);
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.fit(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude,
						bounds.northeast.longitude, padding);
			}
		};
	}

	public static CameraUpdate changeBearing(final float bearing) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.move(m.lat, m.lng, m.zoom, m.tilt, bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.move(m.lat, m.lng, zoom, m.tilt, m.bearing);
			}
		};
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.move(position.target.latitude, position.target.longitude, position.zoom, position.tilt,
						position.bearing);
			}
		};
	}
}
