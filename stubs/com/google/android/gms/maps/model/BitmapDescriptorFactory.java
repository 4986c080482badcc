// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Maps Android API v2).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	/** A null bitmap leaves the marker with the plain default dot. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
