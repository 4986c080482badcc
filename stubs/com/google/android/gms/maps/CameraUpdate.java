// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API v2): a change to
// apply to the camera.
package com.google.android.gms.maps;

import com.amap.api.maps.PlainMap;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	abstract void apply(PlainMap map);
}
