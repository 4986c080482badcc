// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API v2, the old
// API with getMap): a support Fragment whose view is the plain map of its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public GoogleMap getMap() {
		// Unlike the SDK, never null, even before the view exists.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().plain.createView(inflater.getContext());
	}
}
