/*
 * Draws people and a target on an AMap map and moves its camera. The map comes in through the
 * constructor, and every method works on it. initLatlng places the device's own marker and a
 * circle, updateUserLatlng keeps one marker per other user keyed by sid, and setTargetMarker keeps
 * a single target marker. The sid in nowOnClickSid stays focused: each updateUserLatlng call
 * reopens its info window and recenters on it, until setNowOnClickMarker(null) or cleanInfoWindow
 * clears it. updateAUserMarker can only redraw icons after updateUserLatlng has added a marker,
 * because that call stores the Activity it needs.
 */
package com.welmera.yeexm.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.roundview.RoundedImageView;
import com.welmera.yeexm.util.FindmeDataList;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GaodeMapLayout implements IMapLayout{
    /**
     * Set only when updateUserLatlng adds a marker, and reused by updateAUserMarker to inflate
     * icons; null until then.
     */
    private Activity aty;
    /**
     * Used for the toast in animeMoveToNewLatlng(MapUser), so it must be a context that can show
     * toasts.
     */
    private Context context;
    /**
     * Has an empty body, so the IMapAction passed to the constructor is not kept anywhere.
     */
    public void init(IMapAction mapAction){

    }
    public GaodeMapLayout(AMap map, IMapAction mapAction, Context ctx){
        context =ctx;
        aMap=map;
        if(mapAction!=null){
            init(mapAction);
        }
    }
    private Marker myMarker;
    private MarkerOptions myMarkerOptions;
    private CircleOptions myCircleOptions;
    private Circle myCircle;
    /**
     * Holds markers for other users only, keyed by sid; the own marker and the target marker are
     * kept in their own fields, not here.
     */
    private Map<String,Marker> markers=new HashMap<String,Marker>();
    /**
     * Sid of the user whose info window should stay open; updateUserLatlng reopens it after each
     * refresh.
     */
    private String nowOnClickSid;
    private com.amap.api.maps.AMap aMap=null;
    /**
     * Its marker object is the string "target", which animeMoveToNewLatlng(MapUser) checks for.
     */
    private Marker targetMarker;

    /**
     * 设置自己的角度
     * @param rotateAngle
     */
    public void setMyAngle(float rotateAngle){
        // The heading is negated and then added to the camera bearing, so the arrow stays true
        // while the map is rotated. For example, heading 30 with bearing 350 gives 320, and
        // heading -20 with bearing 350 gives 370, which wraps to 10. Only results above 360 wrap,
        // so heading 90 with bearing 0 is set as -90.
        rotateAngle=-rotateAngle;
        // Before the first initLatlng call there is no own marker, and the call does nothing.
        if (myMarker != null) {
            CameraPosition cp = aMap.getCameraPosition();
            float bearing = cp.bearing;
            rotateAngle=bearing+rotateAngle;
            if(rotateAngle>360){
                rotateAngle=rotateAngle-360;
            }
            myMarker.setRotateAngle(rotateAngle);
        }
    }
    public void initLatlng(double lastLat, double lastLng, int radius){
        LatLng myLatLng = new LatLng(lastLat,lastLng);
        // The first call creates the marker and the circle; later calls only move them and resize
        // the circle, so no duplicates pile up on the map.
        if(myMarkerOptions==null){
            // Anchored at its centre so the icon sits on the fix, while user and target pins are
            // anchored at the bottom tip (0.5, 1).
            myMarkerOptions=new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(lastLat, lastLng)).draggable(true).title(MyApp.getInstance().getApplicationContext().getString(R.string.me)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.location_marker)));
            myMarker=aMap.addMarker(myMarkerOptions);
            // Tagged with the same "YC_" plus user id form that other users' sids use, so
            // animeMoveToNewLatlng and cleanInfoWindow can recognise the own user by sid.
            myMarker.setObject("YC_"+ FindmeDataList.getFindmeDataList().getUserId());
        }else{
            myMarker.setPosition(myLatLng);
        }
        if(myCircleOptions==null){
            // Radius is in metres on AMap circles. The fill is pure red with alpha 20 of 255,
            // which gives a faint accuracy halo with no outline.
            myCircleOptions =new CircleOptions().center(myLatLng).radius(radius).strokeWidth(0).strokeColor(Color.RED)
                    .fillColor(Color.HSVToColor(20,new float[]{0,1,1}));
            myCircle=aMap.addCircle(myCircleOptions);
        }else{
            myCircle.setRadius(radius);
            myCircle.setCenter(myLatLng);
        }
    }
    public void animeMoveToNewLatlng(double latitude,double longitude){
        Log.e("test","animeMoveToNewLatlng(double latitude, double longitude)");
        if(aMap!=null) {
            LatLng latLng = new LatLng(latitude,longitude);
            // Passes the current zoom back in, so only the centre moves and the zoom level is
            // kept.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom), null);
        }
    }
    public void animeMoveToNewLatlng(MapUser user){
        Log.e("test","animeMoveToNewLatlng(MapUser user)");
        if(aMap!=null&&user!=null) {
            LatLng latLng = new LatLng(user.getLatitide(),user.getLongitude());
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getCameraPosition().zoom),null);
            String sid=user.getSid();
            System.out.println(sid);
            // The own user has no entry in markers, so it is handled through myMarker. If no fix
            // has arrived yet, a toast is shown instead.
            if(sid.equals("YC_"+ FindmeDataList.getFindmeDataList().getUserId())){
                System.out.println("测试");
                if(myMarker!=null){
                    myMarker.setToTop();
                }else{
                    Toast.makeText(context,
                            context.getString(R.string.wait_location), Toast.LENGTH_SHORT).show();
                }
            }else if(sid.equals("target")){
                System.out.println("点击目标");
            }else{
                // A sid with no marker yet, for example one not yet seen by updateUserLatlng, only
                // moves the camera.
                Marker thisUser=markers.get(sid);
                if(thisUser!=null){
                    thisUser.showInfoWindow();
                    thisUser.setToTop();
                }

            }

        }
    }

    /**
     * 添加和移动地图上用户的位置
     * @param users 在线用户参数
     * @param aty 用于marker图标的生成
     */
    public void updateUserLatlng(Map<String, MapUser> users, Activity aty){
        if(markers==null){
            markers= new HashMap<String,Marker>();
        }
        if(users!=null){
            // Works on a copy, so entries can be removed to leave only newcomers without changing
            // the caller's map.
            Map<String, MapUser> operationHashMap = new HashMap<String,MapUser>();
            operationHashMap.putAll(users);
            Iterator<String> key1=markers.keySet().iterator();
            while(key1.hasNext()){
                Marker existMarkers=markers.get(key1.next());
                //得到用户的sid
                String oldSid = (String) existMarkers.getObject();
                if (oldSid != null) {
                    MapUser user = operationHashMap.get(oldSid);
                    if (user != null) {
                        //根据sid拿到map中的user对象并更新map中marker的位置
                        existMarkers.setPosition(new LatLng(user.getLatitide(),user.getLongitude()));
                        // Removing the matched user means the second loop sees only users who have
                        // no marker yet.
                        operationHashMap.remove(oldSid);
                    } else {
                        // A user who went missing keeps their marker at the last known position;
                        // nothing here removes it.
                        System.out.println("这个用户已消失");
                    }
                }
            }
            // 添加map中新出现的marker的用户到地图中
            Iterator<String> key2 = operationHashMap.keySet().iterator();
            while(key2.hasNext()){
                MapUser newUser=operationHashMap.get(key2.next());
                if(newUser!=null) {
                    // Remembered so that updateAUserMarker can later rebuild icons with the same
                    // Activity.
                    this.aty = aty;
                    MarkerOptions markerOptions =new MarkerOptions().anchor(0.5f, 1).position(new LatLng(newUser.getLatitide(), newUser.getLongitude())).title(newUser.getName()).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon(newUser,aty)));
                    Marker newMarker = aMap.addMarker(markerOptions);
                    System.out.println("加入marker");
                    newMarker.setObject(newUser.getSid());
                    markers.put(newUser.getSid(), newMarker);
                }
            }
            // Keeps the focused user's balloon open and the camera on them as positions refresh.
            // This needs the marker to exist, so it also works for a user set by
            // setNowOnClickMarker before their marker appeared.
            if(nowOnClickSid!=null){
                Log.e("test","showINfoWIndow");
                Marker thisMarker=markers.get(nowOnClickSid);
                if(thisMarker!=null){
                    thisMarker.showInfoWindow();
                    animeMoveToNewLatlng(thisMarker.getPosition().latitude,thisMarker.getPosition().longitude);
                }

            }
        }
    }
    /**
     * When the first camera animation finishes, runs the stored update as a second animation.
     * onCancel does nothing, so a cancelled first animation skips the second.
     */
    class AnimationCallBack implements AMap.CancelableCallback{
        private AMap aMap;
        private CameraUpdate cameraUpdate;
        public AnimationCallBack(AMap aMap,CameraUpdate cameraUpdate){
            this.aMap=aMap;
            this.cameraUpdate=cameraUpdate;
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
            System.out.println("test_ok");
            if(aMap!=null){
                aMap.animateCamera(cameraUpdate,null);
            }
        }
    }
    /**
     * 展示所有用户的位置
     * @param me 自己
     * @param anotherUsers 其他人
     */
    public void showAllUsersLocation(MapUser me,Map<String, MapUser> anotherUsers){
        Log.e("test","showAllUsersLocation");
        if(me!=null) {
            Log.e("test","me!=null");
            // The bounding box starts as the own point and grows to take in each sharing user and
            // the target. For example, me at (31.0, 121.0) and one user at (31.2, 120.8) give a
            // south-west corner of (31.0, 120.8) and a north-east corner of (31.2, 121.0).
            double maxLat = me.getLatitide();
            double minLng = me.getLongitude();
            double minLat = me.getLatitide();
            double maxLng = me.getLongitude();
            if (anotherUsers != null) {
                Log.e("test","anotherUser!=null");
                Iterator<String> iterator = anotherUsers.keySet().iterator();
                while (iterator.hasNext()) {
                    MapUser users = anotherUsers.get(iterator.next());
                    // Users with isShare false are left out of the box, so the camera does not
                    // frame them.
                    if (users.isShare()) {
                        double latitude = users.getLatitide();
                        double longtitude = users.getLongitude();
                        if (latitude < minLat) {
                            minLat = latitude;
                        }
                        if (latitude > maxLat) {
                            maxLat = latitude;
                        }
                        if (longtitude < minLng) {
                            minLng = longtitude;
                        }
                        if (longtitude > maxLng) {
                            maxLng = longtitude;
                        }
                    }
                }
            }
            // The target is framed even though it is not a user.
            if(targetMarker!=null){
                Log.e("test", "targetMarker!=null");
                double latitude=targetMarker.getPosition().latitude;
                Log.e("targetMarker",latitude+"");
                double longitude=targetMarker.getPosition().longitude;
                Log.e("targetMarker",longitude+"");
                if (   latitude< minLat) {
                    minLat =  latitude;
                }
                if (latitude > maxLat) {
                    maxLat = latitude;
                }
                if (longitude < minLng) {
                    minLng = longitude;
                }
                if (longitude > maxLng) {
                    maxLng = longitude;
                }

            }
            double ccLatitude=(maxLat-minLat)/2+minLat;
            double ccLongitude=(maxLng-minLng)/2+minLng;
            CameraUpdateFactory.changeLatLng(new LatLng(ccLatitude,ccLongitude));
            LatLngBounds latlngBounds=new LatLngBounds(new LatLng(minLat,minLng),new LatLng(maxLat,maxLng));
            // The 100 is the padding in screen pixels that AMap keeps between the box and the
            // map's edges.
            CameraUpdate cameraUpdate=CameraUpdateFactory.newLatLngBounds(latlngBounds, 100);
            new AnimationCallBack(aMap,cameraUpdate);
            aMap.animateCamera(cameraUpdate);
            Log.e("test", "animateCamera");
        }
    }

    /**
     * 用于生成marker图标的工具
     * @param aty 用以得到LayoutInflater
     * @return 返回生成后的bitmap
     */
    public static Bitmap getMarkerIcon(MapUser user,Activity aty){
        String sid=user.getSid();
        // Inflated with no parent and drawn off screen by getViewBitmap, so it is never attached
        // to a window.
        View iconView = LayoutInflater.from(aty.getApplicationContext()).inflate(R.layout.view_markericon,  null);
        TextView tv_usrname = (TextView) iconView.findViewById(R.id.tv_usrname);
        tv_usrname.setText(user.getName());
        RoundedImageView iv_icon = (RoundedImageView) iconView.findViewById(R.id.iv_icon);
        // Only "YC_" sids get a photo lookup; other sids keep whatever image and text colour the
        // layout defines.
        if (sid.indexOf("YC_") != -1) {
            // Every "YC_" is stripped and the rest must parse as an int, or parseInt throws
            // NumberFormatException. For example, "YC_42" reads the file <strParentFolder>/img/42.
            int user_id = Integer.parseInt(sid.replace("YC_", ""));
            File usrHeadIamgeFile = new File(MyApp.strParentFolder + "/img/"
                    + user_id);
            if (usrHeadIamgeFile.exists() && usrHeadIamgeFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(usrHeadIamgeFile.toString());
                if (bitmap != null) {
                    iv_icon.setImageBitmap(bitmap);
                    // White text when there is a photo behind it, and black over the default
                    // avatar.
                    tv_usrname.setTextColor(Color.WHITE);
                } else {
                    iv_icon.setImageResource(R.drawable.user_default);
                    tv_usrname.setTextColor(Color.BLACK);
                }

            } else {
                iv_icon.setImageResource(R.drawable.user_default);
                tv_usrname.setTextColor(Color.BLACK);
            }
        }
        // The icon is 63 by 63 dp and converted to pixels by Dp2Px for the screen's density.
        return getViewBitmap(iconView, 63, 63,aty);
    }


    private static Bitmap getViewBitmap(View view, int width, int height,Activity aty) {

        Bitmap bitmap = null;
        if(view!=null){

            // The current cache flag, background colour and alpha are saved, then forced to values
            // that let a drawing cache be built. They are restored only when the capture succeeds.
            view.clearFocus();
            view.setPressed(false);

            boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);

            int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0);


            float alpha = view.getAlpha();
            view.setAlpha(1.0f);


            // A cache built with another background colour is dropped so the new one is drawn with
            // the zero background set above.
            if (color != 0) {
                view.destroyDrawingCache();
            }

            DisplayMetrics metric = new DisplayMetrics();
            aty.getWindowManager().getDefaultDisplay().getMetrics(metric);
            // EXACTLY forces the view to the icon size, whatever its layout asks for.
            int widthMeasureSpec = View.MeasureSpec
                    .makeMeasureSpec(Dp2Px(width,aty), View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    Dp2Px(height,aty), View.MeasureSpec.EXACTLY);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            view.layout(0, 0, Dp2Px(width,aty), Dp2Px(width,aty));
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap == null) {
                Log.e("view.ProcessImageToBlur", "failed getViewBitmap(" + view + ")", new RuntimeException());
                bitmap =  null;
            }else{
                // Copies the cache so it can be destroyed right after without the returned bitmap
                // losing its pixels.
                bitmap = Bitmap.createBitmap(cacheBitmap);
                view.setAlpha(alpha);
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing(willNotCache);
                view.setDrawingCacheBackgroundColor(color);
            }
        }
        return bitmap;
    }
    private static int Dp2Px(float dp, Activity aty) {
        final float scale =aty.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 63 dp at density 2.75 gives 173.25 + 0.5 =
        // 173.75, which is truncated to 173.
        return (int) (dp * scale + 0.5f);
    }
    /**
     * 在定位到一个人时，设置展开其marker的BallonView
     * @param sid
     */
    public void setNowOnClickMarker(String sid){
        // The sid is kept even if its marker does not exist yet; updateUserLatlng opens the
        // balloon once the marker is added. The own sid is not in markers, so its balloon is not
        // opened here.
        if(sid!=null) {
            nowOnClickSid = sid;
            Marker onClickMarker = markers.get(sid);
            if (onClickMarker != null) {
                onClickMarker.showInfoWindow();
            }
        }else{
            // Closes the old balloon first, because once the sid is gone it can no longer be
            // looked up.
            cleanInfoWindow();
            nowOnClickSid=null;
        }
    }
    public void cleanInfoWindow(){
        if(nowOnClickSid!=null) {
            if(markers!=null) {
                Marker onClickMarker = markers.get(nowOnClickSid);
                if (onClickMarker != null) {
                    onClickMarker.hideInfoWindow();
                }
                // before the first fix there is no marker of mine
                if (nowOnClickSid.equals("YC_" + FindmeDataList.getFindmeDataList().getUserId()) && myMarker != null) {
                    myMarker.hideInfoWindow();
                }
                if (nowOnClickSid.equals("me") && myMarker != null) {
                    myMarker.hideInfoWindow();
                }
                nowOnClickSid = null;
            }
        }
        // The target's balloon is closed on every call, whether or not a sid is focused.
        if(targetMarker!=null){
            targetMarker.hideInfoWindow();
        }

    }

    /**
     * 更新用户的marker
     * @param users 用户的map
     * @param user_id 更新其图标的用户
     */
    public void updateAUserMarker(Map<String, MapUser> users, int user_id){
        System.out.println("更新用户的marker"+user_id);
        for (int i = 0; i < markers.size(); i++) {
            Marker marker= markers.get(("YC_" + user_id));
            // Nothing is redrawn before updateUserLatlng has stored an Activity.
            if (marker != null&&aty!=null) {
                MapUser u = users.get("YC_" + user_id);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon(u, aty)));
            }
        }
    }
    /**
     * Bearing 0 turns the map back to north up.
     */
    public void resetMapAngle(){
        if(aMap!=null){
            CameraUpdate cameraUpdate=CameraUpdateFactory.changeBearing(0);
            aMap.animateCamera(cameraUpdate);
        }
    }
    public void setZoomLevel(float newZoom){
        if(aMap!=null){
            // zoomTo sets the given level, whatever the current one is.
            CameraUpdate cameraUpdate=CameraUpdateFactory.zoomTo(newZoom);
            aMap.animateCamera(cameraUpdate);
            System.out.println(newZoom+"已经调到这个层级");
        }
    }
    public void setTargetMarker(String title,double lat,double lng){
        // A null title is ignored, so the target's position is not updated either.
        if(title!=null){
            String description;
            // A title starting with "{" must contain both the quote-colon-quote delimiter and the
            // quote-brace closer, or substring throws StringIndexOutOfBoundsException.
            if(title.startsWith("{")){
                // A task's info gives the text between the first ":" and "} as the description.
                // For example, {"Desc":"Park, East"},31.2,121.5 gives Park, East. Any other title,
                // commas and all, is the description itself.
                description=title.substring(title.indexOf("\":\"")+3,title.indexOf("\"}"));
            }else{
                description=title;
            }
            // Only one target exists: the first call creates it, and later calls move it and
            // change its title.
            if(targetMarker==null) {
                MarkerOptions newMarkerOptions=new MarkerOptions().anchor(0.5f, 1).position(new LatLng(lat, lng)).title(description).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(MyApp.getInstance().getApplicationContext().getResources(), R.drawable.map_target))).draggable(true);
                targetMarker=aMap.addMarker(newMarkerOptions);
                targetMarker.setObject("target");
            }else{
                targetMarker.setTitle(description);
                targetMarker.setPosition(new LatLng(lat,lng));
            }
            System.out.println(description);
            System.out.println(lat);
            System.out.println(lng);
        }
    }
    public void showTargetInfoWindow(){
        if(targetMarker!=null){
            targetMarker.showInfoWindow();
        }
    }
}
