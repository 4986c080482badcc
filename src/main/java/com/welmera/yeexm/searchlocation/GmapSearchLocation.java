/*
 * Shows the user's own position and a picked point on a GoogleMap, and moves its camera, for the
 * location search screen. SetMyLocation and setSelectedMark each create their marker on the first
 * call and only move it afterwards. Each then compares the two markers and switches the image of
 * the Button given at construction between enabled, when they match exactly, and unable.
 * moveToMyLocation and initLocation zoom the camera to a fixed level, and initLocation does so on
 * its first call only, tracked by isFirst.
 */
package com.welmera.yeexm.searchlocation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;

import com.welmera.yeexm.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GmapSearchLocation implements SearchLocation
{

	private GoogleMap gMap;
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
	 * Cleared by the first initLocation call even when the map is null; setSelectedMark's
	 * parameter of the same name hides this field.
	 */
	private boolean isFirst = true;
	
	public GmapSearchLocation(Context context,GoogleMap gMap,Button button)
	{
		this.gMap = gMap;
		this.context = context;
		this.button = button;
	}
	@Override
	public void SetMyLocation(double latitude, double longitude, int accuracy)
	{
		latlng = new LatLng(latitude, longitude);
		// The marker and the accuracy circle are created together, so once myMarker is set
		// myCircle is also set and the else branch can use both.
		if (myMarker == null)
		{
			MarkerOptions myMarkerOptions = new MarkerOptions();
			// A centered anchor puts the middle of the icon on the own position.
			myMarkerOptions.anchor(0.5f, 0.5f);
			myMarkerOptions.draggable(true);
			myMarkerOptions.position(latlng);
			myMarkerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation_marker)));
			myMarkerOptions.title(context.getString(R.string.location_current));
			myMarker = gMap.addMarker(myMarkerOptions);
			
			// The accuracy value is the circle radius, which this library takes in meters; alpha
			// 50 of 255 with stroke width 0 draws a faint disc with no outline.
			CircleOptions myCircleOptions = new CircleOptions().center(latlng).radius(accuracy).strokeWidth(0).fillColor(Color.argb(50, 57, 109, 214));
			myCircle = gMap.addCircle(myCircleOptions);
		}
		else
		{
			myMarker.setPosition(latlng);
			myCircle.setCenter(latlng);
			myCircle.setRadius(accuracy);
		}
		
		// Matches the check in setSelectedMark from the other side, so the button image is correct
		// whichever of the two positions changes last. The comparison uses exact doubles: a picked
		// point at (31.2, 121.5) and a new own position at (31.2, 121.5) give the enabled image.
		if(selectedMarker != null)
		{
			LatLng myMarkerLatLng = selectedMarker.getPosition();
			if(myMarkerLatLng.latitude == latitude && myMarkerLatLng.longitude == longitude)
				button.setBackgroundResource(R.drawable.btn_location);
			else
				button.setBackgroundResource(R.drawable.btn_location_unable);
		}
		
		
	}

	@Override
	public void moveToMyLocation(double latitude, double longitude,Button button)
	{
		LatLng latLng = new LatLng(latitude,longitude);
		if (gMap != null)
		{
			// The button parameter hides the field. Its image is set to enabled before animating,
			// and to disabled if the animation is cancelled short of my location.
			if(button != null)
			{
				Log.e("test", "移动到我的位置");
				button.setBackgroundResource(R.drawable.btn_location);//复位
				// The enabled image set just above stays when the animation finishes, which is why
				// onFinish does nothing.
				gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom),new GoogleMap.CancelableCallback()
				{
					
					@Override
					public void onFinish() {
					}
					
					@Override
					public void onCancel()
					{
						button.setBackgroundResource(R.drawable.btn_location_unable);
					}
				});
			}
			else
				gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));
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
			selectedMarker = gMap.addMarker(markerOptions);
		}
		// This is the parameter, not the field: true zooms to the fixed level, and false pans
		// while keeping the current zoom.
		if(isFirst)
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,zoom));
		else
			gMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		// Nothing changes until SetMyLocation has placed my marker; after that, exact equality
		// with the picked point selects the enabled image and anything else selects the unable
		// one.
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
	public void initLocation(double latitude, double longitude)
	{
		// Calls after the first do nothing, so later location updates do not pull the camera back.
		if(isFirst)
		{
			CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude),zoom);
			if (gMap != null)
				gMap.animateCamera(camera);
			isFirst = false;
		}
	}
}
