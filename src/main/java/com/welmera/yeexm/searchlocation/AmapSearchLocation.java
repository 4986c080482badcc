/*
 * Shows the user's own position and a picked point on an AMap, and moves its camera, for the
 * location search screen. SetMyLocation creates the own-position marker and its accuracy circle on
 * its first call and only moves them after that. setSelectedMark does the same for the
 * picked-point pin, then switches the image of the Button given at construction to show whether
 * that pin sits exactly on the own position. initLocation moves the camera on its first call only,
 * tracked by isFirst.
 */
package com.welmera.yeexm.searchlocation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Button;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welmera.yeexm.R;

public class AmapSearchLocation implements SearchLocation
{

	private AMap aMap;
	private Context context;
	private Marker myMarker;
	private Marker selectedMarker;
	private Circle myCircle;
	/**
	 * Zoom level used by every camera move here that also zooms.
	 */
	private final int zoom = 17;
	private Button button;
	private LatLng latlng;
	/**
	 * Cleared by the first initLocation call even when the map is null, so a later call with a map
	 * does nothing; setSelectedMark's parameter of the same name hides this field.
	 */
	private boolean isFirst = true;
	
	public AmapSearchLocation(Context context,AMap aMap,Button button)
	{
		this.aMap = aMap;
		this.context = context;
		this.button = button;
	}
	@Override
	public void SetMyLocation(double latitude, double longitude, int accuracy)
	{
		latlng = new LatLng(latitude, longitude);
		// The marker and the circle are created together, so once myMarker is set myCircle is set
		// too, and the else branch can use both.
		if (myMarker == null)
		{
			MarkerOptions myMarkerOptions = new MarkerOptions();
			// A centered anchor puts the middle of the icon on the point.
			myMarkerOptions.anchor(0.5f, 0.5f);
			myMarkerOptions.draggable(true);
			myMarkerOptions.position(latlng);
			myMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation_marker)));
			myMarkerOptions.title(context.getString(R.string.location_current));
			myMarker = aMap.addMarker(myMarkerOptions);
			
			// The accuracy value is the circle radius, which this library takes in meters; alpha
			// 50 of 255 with stroke width 0 draws a faint disc with no outline.
			CircleOptions myCircleOptions = new CircleOptions().center(latlng).radius(accuracy).strokeWidth(0).fillColor(Color.argb(50, 57, 109, 214));
			myCircle = aMap.addCircle(myCircleOptions);
		}
		else
		{
			myMarker.setPosition(latlng);
			myCircle.setCenter(latlng);
			myCircle.setRadius(accuracy);
		}
		
		
		
	}

	@Override
	public void moveToMyLocation(double latitude, double longitude,Button button)
	{
		LatLng latLng = new LatLng(latitude,longitude);
		if (aMap != null)
		{
			// With a button, its image becomes enabled when the zoom animation ends and unable if
			// the animation is interrupted. Without one, the camera only pans and keeps its
			// current zoom.
			if(button != null)
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom),new AMap.CancelableCallback()
			{
				
				@Override
				public void onFinish()
				{
					button.setBackgroundResource(R.drawable.btn_location);
				}
				
				@Override
				public void onCancel()
				{
					button.setBackgroundResource(R.drawable.btn_location_unable);
				}
			});
			else
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
		}
	}
	@Override
	public void setSelectedMark(double latitude, double longitude,boolean isFirst)
	{
		LatLng latLng = new LatLng(latitude, longitude);
		if (selectedMarker != null)
		{
			selectedMarker.setPosition(latLng);
		}
		else
		{
			MarkerOptions markerOptions = new MarkerOptions();
			// A bottom-center anchor puts the tip of the pin image on the point.
			markerOptions.anchor(0.5f, 1f);
			markerOptions.draggable(true);
			markerOptions.position(latLng);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.home_map_marker)));
			selectedMarker = aMap.addMarker(markerOptions);
		}
		// This is the parameter, not the field: true zooms to the fixed level, and false keeps the
		// zoom the camera has now.
		if (isFirst)
		{
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		}
		else
		{
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,aMap.getCameraPosition().zoom));
		}
		// Uses exact double equality. A pick at (31.2, 121.5) with my marker at (31.2, 121.5)
		// gives the enabled image, and any difference gives the unable one. Nothing changes until
		// SetMyLocation has placed my marker.
		if(myMarker != null)
		{
			LatLng myMarkerLatLng = myMarker.getPosition();
			if(myMarkerLatLng.latitude == latitude && myMarkerLatLng.longitude == longitude)
				button.setBackgroundResource(R.drawable.btn_location);
			else
				button.setBackgroundResource(R.drawable.btn_location_unable);
		}
	}
	
	@Override
	public void initLocation(double latitude, double longitude) {
		if(isFirst)
		{
			CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),zoom);
			if (aMap != null)
				aMap.animateCamera(camera);
			isFirst = false;
		}
	}
}
