// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API v2).
package com.google.android.gms.maps;

import com.amap.api.maps.PlainMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			void apply(PlainMap m) {
				m.move(target.latitude, target.longitude, zoom, m.tilt, m.bearing);
			}
		};
	}

	/**
	 * Google Maps keeps the current zoom for this update, while this stub hands PlainMap.move a
	 * NaN zoom.
	 */
	public static CameraUpdate newLatLng(LatLng target) {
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
