/*
 * Shows the user's position on a Google map and fills a text view with the nearest place for a
 * coordinate. setMyLocation keeps one marker, creates it on the first call and moves it on later
 * calls, then animates the camera to it. setMyGeocode records the views and starts a
 * GetAddressAsyncTask. That task runs a nearby-place search off the UI thread and parses the JSON
 * with Gson. Then, on the UI thread, it shows the first place's name and address or hides the
 * icon.
 */
package com.welmera.yeexm.mapactivitymain;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.googleplace.ConnectUtil;
import com.welmera.yeexm.googleplace.PoiJson;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;

/**
* Class: GmapMainMapInterface <br>
* Description: 谷歌地图用的主地图接口类<br>
*/
public class GmapMainMapInterface implements MainMapInterface {

    private GoogleMap gMap;
    private Marker myMarker;
    private TextView textView;
    private ImageView imageView;

    public GmapMainMapInterface(GoogleMap googleMap, Context context) {
        super();
        this.gMap = googleMap;
    }

    @Override
    public void setMyLocation(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom is fixed at 17 while the map's current tilt and bearing are kept.
        CameraPosition cameraPosition = new CameraPosition(latLng, 17f, gMap.getCameraPosition().tilt, gMap.getCameraPosition().bearing);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        if (gMap != null) {
            if (myMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                // The bottom-centre anchor puts the pin's tip exactly on the coordinate.
                markerOptions.anchor(0.5f, 1.0f);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.home_map_marker)));
                markerOptions.position(latLng);
                myMarker = gMap.addMarker(markerOptions);
                gMap.animateCamera(cameraUpdate);
            } else {
                myMarker.setPosition(latLng);
                gMap.animateCamera(cameraUpdate);
            }
        }
    }

    @Override
    public void setMyGeocode(TextView tv, ImageView iv, double latitude, double longitude) {
        this.textView = tv;
        this.imageView = iv;
        // Without a text view no lookup task is started at all.
        if (textView != null) {
            getAddress(latitude, longitude);
        }
    }

    private void getAddress(double latitude, double longitude) {
        GetAddressAsyncTask getAddressAsyncTask = new GetAddressAsyncTask(latitude, longitude, textView, imageView);
        getAddressAsyncTask.execute();
    }

    /**
     * Each task holds its own copies of the views, so a late result still goes to the views given
     * when it started. Result code 0 means a place was found. -1 covers no response, an unparsable
     * result and an empty list.
     */
    class GetAddressAsyncTask extends AsyncTask<Void, Void, Integer> {

        private double latitude;
        private double longitude;
        private TextView textView;
        private ImageView imageView;
        private String name;

        public GetAddressAsyncTask(double latitude, double longitude, TextView textView, ImageView imageView) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.textView = textView;
            this.imageView = imageView;
        }

        /**
         * Runs on a background thread. Only the name field is handed on to onPostExecute.
         */
        protected Integer doInBackground(Void... params) {
            String nearbyPlacesList = null;
            nearbyPlacesList = ConnectUtil.getNearbySearch(latitude, longitude);
            Log.v("mingming", "latitude = " + latitude);
            Log.v("mingming", "longitude = " + longitude);
            Gson gson = new Gson();
            if (nearbyPlacesList != null) {
                PoiJson.Result resultList = gson.fromJson(nearbyPlacesList, PoiJson.Result.class);
                if (resultList != null) {
                    List<PoiJson.ResultPoi> pois = resultList.getResults();
                    Log.v("mingming", "pois.size() = " + pois.size());
                    if (pois.size() > 0) {
                        PoiJson.ResultPoi poi = pois.get(0);
                        // For a place named "Cafe" with address "Main St" this builds "Cafe,Main
                        // St". With no address it is just "Cafe".
                        String address = poi.getFormatted_address() == null ? "" : "," + poi.getFormatted_address();
                        name = poi.getName() + address;
                        return 0;
                    } else {
                        name = "";
                        return -1;
                    }
                }
            }
            return -1;
        }

        /**
         * Runs on the UI thread after the background work returns, so the views may be changed
         * here.
         */
        protected void onPostExecute(Integer rCode) {
            if (rCode == 0) {
                if (textView != null) {
                    textView.setText(name);
                }
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                textView.setText(null);
            }
            super.onPostExecute(rCode);
        }
    }
}
