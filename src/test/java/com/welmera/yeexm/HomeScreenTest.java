package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

public class HomeScreenTest extends AppTestBase {

	/** The geocoder that the home screen's map asks: Robolectric feeds each Geocoder on its own. */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void homeShowsMyPlaceAndSyncsFriendsRequestsAndTasks() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		Api api = new Api();
		int bob = register("bob", "pw2");
		int carol = register("carol", "pw3");
		int dave = register("dave", "pw4");
		int erin = register("erin", "pw5");
		api.invite(bob, MD5Util.getStringMd5("pw2"), me.getUserId());
		api.modifyInvite(me.getUserId(), me.getUserPassword(), 1, 1);
		api.invite(erin, MD5Util.getStringMd5("pw5"), me.getUserId());
		api.modifyInvite(me.getUserId(), me.getUserPassword(), 1, 2);
		api.invite(carol, MD5Util.getStringMd5("pw3"), me.getUserId());
		api.invite(me.getUserId(), me.getUserPassword(), dave);
		api.createTask(bob, MD5Util.getStringMd5("pw2"), Collections.singletonList(me.getUserId()), true,
				"0,FFFFDDDD", "dev-bob", HOST, 1, null);
		api.createTask(erin, MD5Util.getStringMd5("pw5"), Collections.singletonList(me.getUserId()), true,
				"0,FFFFDDDD", "dev-erin", HOST, 1, null);

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "1 Chang'an Avenue, Beijing");
		address.setLatitude(39.9087);
		address.setLongitude(116.3975);

		final MainActivityTest home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		shadowOf((Geocoder) field(field(field(home, "mainMapInterface"), "geocodeSearch"), "geocoder"))
				.setFromLocation(Collections.singletonList(address));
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

		waitFor(() -> me.getFriends() != null && me.getRequestInfos() != null && me.getUserTask() != null
				&& me.getUserTask().size() == 2);
		assertEquals(2, me.getFriends().size());
		assertEquals(2, me.getRequestInfos().size());
		assertTrue(me.isNewInvite());
	}
}
