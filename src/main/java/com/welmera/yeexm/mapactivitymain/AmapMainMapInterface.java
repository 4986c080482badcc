/*
 * Shows the user's position on an AMap map and fills a text view with the address for a
 * coordinate. setMyLocation keeps one marker, creates it on the first call and moves it on later
 * calls, then animates the camera to it. setMyGeocode stores the target views in fields and starts
 * an asynchronous reverse-geocode. The result comes back through onRegeocodeSearched, which this
 * object receives because the constructor registers it as the search listener. The address is
 * written into whichever views the most recent setMyGeocode call stored.
 */
package com.welmera.yeexm.mapactivitymain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;

/**
 * Class: AmapMainMapInterface <br>
 * Description: 高德地图用的主地图接口类<br>
 */
public class AmapMainMapInterface implements MainMapInterface, GeocodeSearch.OnGeocodeSearchListener {

    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    private Marker myMarker;
    private TextView tv;
    private ImageView imageView;

    public AmapMainMapInterface(AMap aMap, Context context) {
        super();
        this.aMap = aMap;
        // One search object serves each instance, and every reverse-geocode result it finds is
        // delivered to this object's callback.
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void setMyLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom is fixed at 18 and the map's current tilt and bearing are kept, so only the
        // position and zoom change.
        CameraPosition cameraPosition = new CameraPosition(latLng, 18f, aMap.getCameraPosition().tilt, aMap.getCameraPosition().bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (aMap != null) {
            if (myMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                // Anchor (0.5, 1.0) is the bottom centre of the icon, so the pin's tip sits on the
                // coordinate.
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.home_map_marker)));
                markerOptions.position(latLng);
                myMarker = aMap.addMarker(markerOptions);
                aMap.animateCamera(cameraUpdate);
            } else {
                myMarker.setPosition(latLng);
                aMap.animateCamera(cameraUpdate);
            }
        }
    }

    @Override
    public void setMyGeocode(TextView textView, ImageView v, double latitude, double longitude) {
        // The views are kept in fields because the address arrives later, in the callback. Without
        // a text view no search is started.
        tv = textView;
        imageView = v;
        if (tv != null) {
            getAddress(latitude, longitude);
        }
    }

    private void getAddress(double latitude, double longitude) {
        LatLonPoint latLonType = new LatLonPoint(latitude, longitude);
        // Searches within 200 metres of the point, with coordinates given in the AMap system.
        RegeocodeQuery query = new RegeocodeQuery(latLonType, 200, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The code treats 0 as success. Any other code hides the icon and clears the text.
        if (rCode == 0) {
            if (result != null) {
                String address = result.getRegeocodeAddress().getFormatAddress();
                if (tv != null) {
                    tv.setText(address);
                }
                imageView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.setVisibility(View.GONE);
            tv.setText(null);
        }
    }
}
