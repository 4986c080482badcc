/*
 * Operations a map screen calls on the engine that draws it. They cover the own marker with its
 * rotation and accuracy circle, other users' markers keyed by sid, one target marker, info
 * windows, and camera moves for panning, zoom, resetting the bearing and fitting everyone into
 * view.
 */
package com.welmera.yeexm.map;

import android.app.Activity;

import java.util.Map;

public interface IMapLayout {
	     void init(IMapAction mMapAction);
	     
	     void resetMapAngle();

		void setMyAngle(float angle);
	     
	     void initLatlng(double latitude, double longitude, int accuracy);

		void animeMoveToNewLatlng(double latitude, double longitude);

		void animeMoveToNewLatlng(MapUser user);

		void updateUserLatlng(Map<String, MapUser> users, Activity aty);

		void setNowOnClickMarker(String sid);

		void cleanInfoWindow();

		void updateAUserMarker(Map<String, MapUser> users, int user_id);
	     
	     void showAllUsersLocation(MapUser me,Map<String, MapUser> anotherUser);

		void setZoomLevel(float zoomLevel);

		void setTargetMarker(String title,double lat,double lng);

		void showTargetInfoWindow();
}
