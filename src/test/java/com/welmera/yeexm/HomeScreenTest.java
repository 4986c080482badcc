/*
 * Checks the home screen (MainActivityTest) against the test server. It covers the shown address
 * and map camera, the sync of friends, requests and tasks, the recommendation dialog, and the two
 * back presses that leave home. Server state is built through the inherited api before the
 * activity starts. The tests then wait on FindmeDataList fields that home fills as each sync
 * finishes. The Geocoder and LocationManager answers come from Robolectric shadows, so the address
 * and the fix are known values.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.welmera.yeexm.service.EvilTransform;
import com.welmera.yeexm.service.GeoCoordinate;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

public class HomeScreenTest extends FriendsTestBase {

	@Test
	public void homeShowsMyPlaceAndSyncsFriendsRequestsAndTasks() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		int bob = friend(me, "bob");
		int erin = friend(me, "erin");
		api.invite(user("carol"), pwd("carol"), me.getUserId());
		api.invite(me.getUserId(), me.getUserPassword(), user("dave"));
		// One task each from bob and erin, both naming me as a member, so the sync should find
		// exactly 2.
		api.createTask(bob, pwd("bob"), Collections.singletonList(me.getUserId()), true, "0,FFFFDDDD", "dev-bob", HOST, 1, null);
		api.createTask(erin, pwd("erin"), Collections.singletonList(me.getUserId()), true, "0,FFFFDDDD", "dev-erin", HOST, 1, null);
		// Granted before setup, so home finds the location permissions already given when it asks.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

		final MainActivityTest home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		// Robolectric answers for each Geocoder on its own: this is the one the home screen's map asks
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "1 Chang'an Avenue, Beijing");
		// Three reflective steps reach the Geocoder instance that the map's geocode search holds.
		shadowOf((Geocoder) field(field(field(home, "mainMapInterface"), "geocodeSearch"), "geocoder"))
				.setFromLocation(Collections.singletonList(address));
		// The tap on iv_shade comes before the simulated fix is delivered through the
		// LocationManager shadow.
		home.findViewById(R.id.iv_shade).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final TextView place = (TextView) home.findViewById(R.id.tv_mylocation);
		waitFor(() -> place.getText().toString().equals("1 Chang'an Avenue, Beijing"));
		assertTrue(home.findViewById(R.id.iv_location).isShown());
		AMap map = (AMap) field(home, "aMap");
		// AMap's fixes and map are in China's map datum
		GeoCoordinate onMap = EvilTransform.transform(39.9087, 116.3975);
		assertEquals(onMap.Latitude, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(onMap.Longitude, map.getCameraPosition().target.longitude, 1e-6);

		// Waits for all three syncs; the task list must hold both tasks created above.
		waitFor(() -> me.getUserTask() != null && me.getUserTask().size() == 2 && me.getRequestInfos() != null);
		assertEquals(2, me.getFriends().size());
		// 2 requests: carol's to me and mine to dave.
		assertEquals(2, me.getRequestInfos().size());
		// a request newer than the last look marks the friend list button
		assertTrue(me.isNewInvite());
		home.findViewById(R.id.ActionBar_UserList).performClick();
		UserlistActivity list = (UserlistActivity) nextScreen();
		// Opening the list shows the dot on view_circle and clears the new-invite flag.
		assertTrue(list.findViewById(R.id.view_circle).isShown());
		assertFalse(me.isNewInvite());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void recommendationLeavesOutFriendsAndRequestsAndInvites() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		friend(me, "bob");
		api.invite(user("carol"), pwd("carol"), me.getUserId());
		api.invite(me.getUserId(), me.getUserPassword(), user("dave"));
		// an earlier start has synced friends and requests
		ActivityController<MainActivityTest> first = Robolectric.buildActivity(MainActivityTest.class).setup();
		waitFor(() -> me.getRequestInfos() != null && me.getFriends() != null);
		// The first home is destroyed once synced; the second start then works from stored friends
		// and requests.
		first.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Frank is created after that sync and is the one account with no link to me, so he is the
		// one recommended.
		int frank = user("frank");
		avatar(frank, "frank");

		// The dialog seen before the second start is kept, so the wait can tell a new
		// recommendation dialog from an older one.
		final Dialog before = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivityTest.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog pop = ShadowDialog.getLatestDialog();
		assertEquals("frank", ((TextView) pop.findViewById(R.id.tv_recommend_name)).getText().toString());
		final ImageView head = (ImageView) pop.findViewById(R.id.iv_recomend_head_image);
		// The avatar loads on its own schedule. Native graphics mode lets the PNG decode into a
		// BitmapDrawable.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
		// Accepting sends a request from me to frank, which asked() then finds on the server.
		pop.findViewById(R.id.btn_recommend_position).performClick();
		waitFor(() -> app.getString(R.string.show_send_invite_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pop.isShowing());
		assertTrue(asked(api.getInvite(frank, pwd("frank")), me.getUserId(), frank));
	}

	@Test
	public void backTwiceLeavesHome() throws Exception {
		storeAccount("alice", "pw1");
		MainActivityTest home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		// The first back only shows the press-again toast; the second finishes the screen.
		home.onBackPressed();
		assertEquals(app.getString(R.string.Main_Activity_KEY_BACK), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
