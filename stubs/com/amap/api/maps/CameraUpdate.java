// Stand-in for com.amap.api.maps.CameraUpdate (AMap 3D map SDK): a change to apply to the camera.
package com.amap.api.maps;

public abstract class CameraUpdate {
	CameraUpdate() {
	}

	abstract void apply(PlainMap map);
}
