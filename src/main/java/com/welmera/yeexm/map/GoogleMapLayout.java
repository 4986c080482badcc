/*
 * Draws the location screen on a Google map with three kinds of marker: your own position as a
 * rotatable marker with a translucent accuracy circle, other users as markers kept in a table
 * keyed by sid, and one target marker. The markers table, the own marker and the target marker are
 * static, so every instance shares them, and each new constructor clears them. updateUserLatlng
 * creates the table, so it must run before any method that looks a marker up by sid. nowOnClickSid
 * remembers whose info window is open, so later position updates can reopen that window and pan to
 * it. Camera moves keep the current zoom unless a zoom or fit-all call sets it.
 */
package com.welmera.yeexm.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.util.FindmeDataList;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GoogleMapLayout implements IMapLayout{
    private GoogleMap gMap;
    private CircleOptions myCircleOptions;
    private Circle myCircle;
    private MarkerOptions myMarkerOptions;

	private UiSettings mUiSettings;
    /**
     * Keyed by sid; each GoogleMarker also carries its sid as its object, and the first loop of
     * updateUserLatlng reads it back from there.
     */
    public static Map<String, GoogleMarker> markers;
    /**
     * Tagged "YC_" plus the user id, the same string that animeMoveToNewLatlng(MapUser) and
     * cleanInfoWindow compare sids against.
     */
    public static GoogleMarker myMarker;
    /**
     * Sid of the marker whose info window is open; null when none is open.
     */
    private String nowOnClickSid;
    /**
     * Activity used to build user icons; set only once updateUserLatlng adds a new user, and
     * updateAUserMarker skips its work while it is still null.
     */
    private Activity aty;
    private Context context;

    public GoogleMapLayout(GoogleMap gMap, IMapAction mMapAction, Context context) {
        this.gMap = gMap;
        this.context=context;
        if(this.gMap!=null){
			mUiSettings=this.gMap.getUiSettings();
		}
		if (mUiSettings!=null) {
			mUiSettings.setZoomControlsEnabled(false);
		}
       
        if (mMapAction != null)
            init(mMapAction);
        
        // The static markers may belong to an earlier GoogleMap. Clearing them makes
        // updateUserLatlng add fresh markers to this map instead of moving the old ones, and
        // setTargetMarker leave the old map's target alone.
        myMarker=null;
        markers=null;
        targetMarker=null;
    }

    @Override
    public void init(IMapAction mMapAction) {
    }

    /**
     * 用相机朝向修正传入的角度后，旋转我的位置标记
     *
     * @param angle
     */
    @Override
    public void setMyAngle(float angle) {
		// The result is the given angle minus the camera bearing, so the marker points the same
		// way on screen whatever the map's rotation; e.g. angle 90 with bearing 30 gives 60. Only
		// sums above 360 wrap; a negative sum such as 10 minus 40 = -30 is passed on unchanged.
		float trueAngle=angle;
    	if(myMarker!=null){
			CameraPosition currentCp= gMap.getCameraPosition();

    		float correctAngle=-currentCp.bearing;
    		float allAngle=correctAngle+trueAngle;
			if(allAngle>360){
				allAngle=allAngle-360;
			}
			myMarker.getMarker().setRotation(allAngle);

    	}
    }

    /**
     * 初始化经纬度、精度圆圈
     *
     * @param latitude
     * @param longitude
     * @param accuracy
     */
    @Override
    public void initLatlng(double latitude, double longitude, int accuracy) {
        LatLng latlng = new LatLng(latitude, longitude);
        // The first call creates the marker and circle, and later calls only move them;
        // myMarkerOptions being non-null is what marks that the marker was already added.
        if (myMarkerOptions==null) {
        	// Anchor (0.5, 0.5) centres the icon on the position, so it rotates about the exact
        	// location.
        	myMarkerOptions = new MarkerOptions()
					.anchor(0.5f,0.5f)
					.position(new LatLng(latitude, longitude)).draggable(true)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
							MyApp.getInstance().getApplicationContext().getResources(),
							R.drawable.location_marker)));
			myMarker=new GoogleMarker(gMap.addMarker(myMarkerOptions));
			myMarker.setObject("YC_"+FindmeDataList.getFindmeDataList().getUserId());
		}else{
            myMarker.getMarker().setPosition(latlng);
        }
        if (myCircleOptions==null) {
			// The radius is the accuracy in metres; alpha 20 at hue 0 gives a faint red fill, and
			// stroke width 0 draws no outline.
			myCircleOptions = new CircleOptions().center(latlng).radius(accuracy)
					.strokeWidth(0).strokeColor(Color.RED).fillColor(Color.HSVToColor(20, new float[]{0, 1, 1}));
			myCircle = gMap.addCircle(myCircleOptions);
		}else{
			myCircle.setRadius(accuracy);
			myCircle.setCenter(latlng);
		}
    }

    /**
     * 继续移动到新的经纬度
     *
     * @param latitude
     * @param longitude
     */
    @Override
    public void animeMoveToNewLatlng(double latitude, double longitude) {
    	Log.e("test","animeMoveToNewLatlng(double latitude, double longitude)");
    	if(gMap!=null){
    		LatLng latLng = new LatLng(latitude, longitude);
    		// Passing the current zoom makes this a pure pan.
    		gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, gMap.getCameraPosition().zoom), null);
    	}
    }

    @Override
    public void updateUserLatlng(Map<String, MapUser> users, Activity aty) {
    	// Created lazily here and nowhere else in this class, which is why the sid lookups
    	// elsewhere depend on this method having run.
    	if(markers==null){
    		markers = new HashMap<String, GoogleMarker>();
    	}

        if (users != null) {
	        // A copy, so removing the users already handled does not change the caller's map.
	        Map<String, MapUser> operationHashMap=new HashMap<String, MapUser>();
	        operationHashMap.putAll(users);

		//先遍历原来已有的用户，更新其位置，并把已处理的用户从待处理表中去掉
        for (Iterator<String> ite = markers.keySet().iterator(); ite.hasNext(); ) {
        	GoogleMarker existGoogleMarkers = markers.get(ite.next());
        	Marker existMarkers=existGoogleMarkers.getMarker();
        	String oldSid= (String)existGoogleMarkers.getObject();
			if(oldSid!=null){
				MapUser user=operationHashMap.get(oldSid);
				if(user!=null){
					// A user already on the map is only moved; the icon and title are left as they
					// were.
					existMarkers.setPosition(new LatLng(user.getLatitide(), user.getLongitude()));
                    operationHashMap.remove(oldSid);
				}else{
                    System.out.println("这个用户已消失");
				}
			}
		}

		//遍历剩下的新用户，为其加入marker
	        for (Iterator<String> ite2 = operationHashMap.keySet().iterator()
	        ; ite2.hasNext(); ) {
	        	MapUser newUser=operationHashMap.get(ite2.next());
	        	if(newUser!=null){
					this.aty=aty;
	        		// Anchor (0.5, 1.0) puts the bottom centre of the icon, its tip, on the
	        		// position.
	        		MarkerOptions markerOptions=new MarkerOptions()
                            .anchor(0.5f, 1.0f)
                            .position(new LatLng(newUser.getLatitide(), newUser.getLongitude()))
                            .title(newUser.getName())
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(GaodeMapLayout.getMarkerIcon(newUser, aty)));
                    Marker newMarker=gMap.addMarker(markerOptions);
                    GoogleMarker newGoogleMarker=new GoogleMarker(newMarker);
	        		System.out.println("加入marker");
                    newGoogleMarker.setObject(newUser.getSid());
                    markers.put(newUser.getSid(), newGoogleMarker);
	        	}
        	}
            //判断本页面的窗口是否需要刷新
            if(nowOnClickSid!=null){
                Log.e("test","showINfoWIndow");
                GoogleMarker thisMarker=markers.get(nowOnClickSid);
                if(thisMarker!=null){
					thisMarker.getMarker().showInfoWindow();
					animeMoveToNewLatlng(thisMarker.getMarker().getPosition().latitude,
							thisMarker.getMarker().getPosition().longitude);
                }
            }
    	}
    }


    /**
     * 把相机移动到能显示我、共享位置的用户和目标的范围
     */
    @Override
    public void showAllUsersLocation(MapUser me, Map<String, MapUser> anotherUsers) {
		Log.e("test","showAllUsersLocation");
    	// With no own position there is nothing to anchor the box to, so the camera does not move.
    	if(me!=null){
			Log.e("test","me!=null");
			// The box starts as the single point of your own position and grows to include each
			// sharing user and the target; e.g. you at (10, 20) and a user at (12, 18) give a
			// south-west corner (10, 18) and a north-east corner (12, 20).
			double minLat=me.getLatitide();
			double minLng=me.getLongitude();
			double maxLat=me.getLatitide();
			double maxLng=me.getLongitude();
    		if(anotherUsers!=null){
				Log.e("test","anotherUser!=null");

				for (Iterator<String> ite = anotherUsers.keySet().iterator(); ite.hasNext(); ) {
					MapUser users=anotherUsers.get(ite.next());
					// Every value in anotherUsers must be non-null, since isShare is called on it
					// without a check.
					if (!users.isShare()) {
						//如果这个用户没有分享位置 就继续
						continue;
					}
					double newLat=users.getLatitide();
					double newLng=users.getLongitude();
					if (newLat<minLat) {
						minLat=newLat;
					}
					if (newLat>maxLat) {
						maxLat=newLat;
					}
					if(newLng<minLng){
						minLng=newLng;
					}
					if(newLng>maxLng){
						maxLng=newLng;
					}
				}
    		}

    		if(targetMarker!=null){
				Log.e("test","targetMarker!=null");
				double newLat=targetMarker.getMarker().getPosition().latitude;
				Log.e("targetMarker",newLat+"");
	            double newLng= targetMarker.getMarker().getPosition().longitude;
				Log.e("targetMarker",newLng+"");
				if(newLat<minLat){
					minLat=newLat;
				}
				if(newLat>maxLat){
					maxLat=newLat;
				}
				if(newLng<minLng){
					minLng=newLng;
				}
				if(newLng>maxLng){
					maxLng=newLng;
				}

			}

	        LatLngBounds latlngBounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
	        // 150 pixels of padding keeps edge markers off the screen border. This form of
	        // newLatLngBounds needs the map view to have been laid out already.
	        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(latlngBounds,150);
			// When the animation finishes, the callback turns all map gestures back on.
			AnimationCallBack callBack=new AnimationCallBack(gMap);
	        gMap.animateCamera(update,callBack);
    	}
    }

	@Override
	public void animeMoveToNewLatlng(MapUser user) {
		Log.e("test", "animeMoveToNewLatlng(MapUser user)");
		if(gMap!=null&&user!=null){
			LatLng latLng = new LatLng(user.getLatitide(), user.getLongitude());
			gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,gMap.getCameraPosition().zoom), null);
			String sid=user.getSid();
			System.out.println(sid);
			// Your own sid shows your marker, or a toast if no location has arrived yet. "target"
			// only pans. Any other sid also opens that user's info window, which needs the markers
			// table to exist.
			if (sid.equals("YC_"+FindmeDataList.getFindmeDataList().getUserId())) {
				System.out.println("测试");
				if (myMarker!=null) {
					myMarker.getMarker().setVisible(true);
				}else {
					Toast.makeText(context,context.getString(R.string.wait_location), Toast.LENGTH_SHORT).show();
				}
			}else if(sid.equals("target")){
				System.out.println("点击目标");
			}
			else {
				GoogleMarker thisGoogleUser=markers.get(sid);
				if (thisGoogleUser!=null) {
					Marker thisUser=thisGoogleUser.getMarker();
					if (thisUser!=null) {
						thisUser.showInfoWindow();
						thisUser.setVisible(true);
					}
				}
			}
		}
	}
    
	@Override
	public void setNowOnClickMarker(String sid) {
		Log.e("test","setNowOnClickMarker(String sid)");
        if (sid!=null) {
            nowOnClickSid=sid;
            // A non-null sid must already be a key in markers, since its entry is dereferenced
            // directly.
            Marker onClickMarker=markers.get(sid).getMarker();
            if (onClickMarker!=null) {
                onClickMarker.showInfoWindow();
            }
        }else{
            cleanInfoWindow();
            nowOnClickSid=null;
        }
	}

	@Override
	public void cleanInfoWindow() {
		Log.e("test","cleanInfoWindow()");
		if (nowOnClickSid!=null) {
			Marker onClickMarker=markers.get(nowOnClickSid).getMarker();
			if (onClickMarker!=null) {
				onClickMarker.hideInfoWindow();
			}
			// Your own marker is also hidden when the open sid is your "YC_" id or the literal
			// "me".
			if (nowOnClickSid.equals("YC_"+FindmeDataList.getFindmeDataList().getUserId())) {
				myMarker.getMarker().hideInfoWindow();
			}
			if (nowOnClickSid.equals("me")) {
				myMarker.getMarker().hideInfoWindow();
			}
			nowOnClickSid=null;
		}
		// The target's window is hidden even when no marker was marked as clicked.
		if(targetMarker!=null){
			targetMarker.getMarker().hideInfoWindow();
		}
	}

	
	@Override
	public void updateAUserMarker(Map<String, MapUser> users,int user_id) {
		Log.e("test","updateAUserMarker(Map<String, MapUser> users, int user_id)");
        // no marker yet (none at all before the first updateUserLatlng): nothing to refresh
        for (int i=0;markers!=null&&i<markers.size();i++) {
        	GoogleMarker googleMarker=markers.get("YC_"+user_id);
        	Marker marker=googleMarker==null?null:googleMarker.getMarker();
			if(marker!=null&&aty!=null){
				MapUser u = users.get("YC_" + user_id);
				marker.setIcon(BitmapDescriptorFactory.fromBitmap(GaodeMapLayout.getMarkerIcon(u, aty)));
			}
        }
	}

	@Override
	public void resetMapAngle() {
		Log.e("test","resetMapAngle()");
		if (gMap!=null) {
			CameraPosition oldPosition=gMap.getCameraPosition();
			// Keeps the target, zoom and tilt, and sets bearing 0 so north points up again.
			CameraPosition newPosition=new CameraPosition(oldPosition.target, oldPosition.zoom, oldPosition.tilt, 0);
			CameraUpdate update=CameraUpdateFactory.newCameraPosition(newPosition);
			gMap.animateCamera(update);
		}
	}
    

	@Override
	public void setZoomLevel(float newZoom) {
		Log.e("test", "setZoomLevel(float newZoom)");
		if (gMap!=null) {
			// The level scaled by 21/20, e.g. 20 gives zoomTo(21) and 10 gives zoomTo(10.5).
			float trueZoom=((newZoom)/20f)*21f;
			CameraUpdate cameraUpdate=CameraUpdateFactory.zoomTo(trueZoom);
			gMap.animateCamera(cameraUpdate);
			System.out.println(trueZoom+"已经调到这个层级");
		}
	}

	/**
	 * Static like the user markers, and at most one is tracked; its object "target" is the sid
	 * that animeMoveToNewLatlng(MapUser) treats as the target.
	 */
	public static GoogleMarker targetMarker;
	@Override
	public void setTargetMarker(String title, double lat, double lng) {
		if(title!=null){
			Log.d("setTargetMarker",title+","+lat+","+lng);
			// A task's info has its label taken between the first ":" and "}, e.g.
			// {"n":"Park, East"},1,2 gives Park, East. Any other title is shown as is.
			String showTitle=null;
			// A title that starts with "{" must contain both ":" and "} in quotes, otherwise
			// substring throws.
			if (title.startsWith("{")) {
                showTitle=title.substring(title.indexOf("\":\"")+3,title.indexOf("\"}"));
			}else{
				showTitle=title;
			}


			MarkerOptions targetMarkerOptions=new MarkerOptions()
					.anchor(0.5f,1.0f)
					.position(new LatLng(lat,lng))
					.title(showTitle)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources()
							, R.drawable.map_target)))
					.draggable(true);
			// a target set again replaces the one shown before
			if(targetMarker!=null){
				targetMarker.getMarker().remove();
			}
			targetMarker=new GoogleMarker(gMap.addMarker(targetMarkerOptions));
			targetMarker.setObject("target");
		}else {
			// A null title clears only this reference; the marker object on the map is not touched
			// here.
			targetMarker=null;
		}
	}

	@Override
	public void showTargetInfoWindow() {
		if(targetMarker!=null&&targetMarker.getMarker()!=null){
			targetMarker.getMarker().showInfoWindow();
		}
	}

	/**
	 * Only showAllUsersLocation uses this callback; it re-enables all gestures on finish, and a
	 * cancelled animation leaves gesture settings as they are.
	 */
	class AnimationCallBack implements GoogleMap.CancelableCallback {
    	private GoogleMap gMap;
    	public AnimationCallBack(GoogleMap gMap){
    		this.gMap=gMap;
    	}

		@Override
		public void onFinish() {
			if (this.gMap!=null) {
				this.gMap.getUiSettings().setAllGesturesEnabled(true);
			}
		}
		@Override
		public void onCancel() {

		}

    }
}
