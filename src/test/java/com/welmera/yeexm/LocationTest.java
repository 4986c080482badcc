/*
 * Tests the location pipeline. It runs the app's start and its location service with simulated
 * fixes, checks the handoff between continuous and one-shot location requests, and checks how
 * TracePointFilter turns raw fixes into trace points with speeds. The filter and the related flags
 * are static, so freshLocationState resets them before and after every test; otherwise one test's
 * point count and last point would leak into the next. The filter tests call locationPoint
 * directly and move timestamps back by hand to make a minute or ten pass.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.service.EvilTransform;
import com.welmera.yeexm.service.GenLocation;
import com.welmera.yeexm.service.GeoCoordinate;
import com.welmera.yeexm.service.MyLocationService;
import com.welmera.yeexm.trace.TracePoint;
import com.welmera.yeexm.trace.TracePointFilter;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

public class LocationTest extends AppTestBase {

	/** The location state is static: each test starts from, and leaves, that of a fresh start. */
	@Before
	@After
	public void freshLocationState() throws Exception {
		GenLocation.isFirstLocation = false;
		MyLocationService.isCheckLocation = false;
		// Clearing instance makes getInstance() build a new filter. The other statics are set by
		// hand, because building a new instance leaves static fields as they are.
		setStatic(TracePointFilter.class, "instance", null);
		setStatic(TracePointFilter.class, "minDistFinal", 20);
		setStatic(TracePointFilter.class, "iCounter", 0);
		TracePointFilter.locationSuccessNum = 0;
		TracePointFilter.gpsAcValueBad = 90;
		MyApp.tracePointList.clear();
		MyApp.setPointList.clear();
	}

	@Test
	public void fixesReachChinaCheckConversionSpeedAndServer() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		// last seen abroad, on a phone with Google services
		new Api().login("alice", me.getUserPassword(), "dev-alice", false);
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing the package makes Google services appear present on the phone.
		shadowOf(app.getPackageManager()).installPackage(gms);
		me.setChina(false);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

		// the app's start, and the service it starts, run as Android runs it
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent service = null;
		// Keeps the last started MyLocationService intent and runs it through create and
		// startCommand, because Robolectric only records started services.
		for (Intent started : shadowOf(app).getAllStartedServices())
			if (started.getComponent().getClassName().equals(MyLocationService.class.getName()))
				service = started;
		assertNotNull("the app starts the location service", service);
		Robolectric.buildService(MyLocationService.class, service).create().startCommand(0, 1);
		// Starts the continuous updates that the simulated fixes feed.
		MyApp.getInstance().startGaodeLocation();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		// walking north through Beijing, about 11 m every 5 s
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9 + i * 0.0001);
			fix.setLongitude(116.4);
			fix.setAccuracy(10);
			fix.setSpeed(2.2f);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(fix);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Fixes inside China set the stored flag back to true.
		assertTrue(me.isChina());
		// the task map sends the AMap position back in the fix's own datum
		GeoCoordinate sent = GeoCoordinate.autoEncryptCoord(me.getLastLat(), me.getLastLng());
		assertEquals(fix.getLatitude(), sent.Latitude, 0.00002);
		assertEquals(fix.getLongitude(), sent.Longitude, 0.00002);
		// the web pages get it as BD-09
		String[] bd = me.getLastLatLng().split(",");
		GeoCoordinate gcj = EvilTransform.bd_decrypt(Double.parseDouble(bd[0]), Double.parseDouble(bd[1]));
		assertEquals(me.getLastLat(), gcj.Latitude, 0.00001);
		assertEquals(me.getLastLng(), gcj.Longitude, 0.00001);
		// the speed the map shows, from the smoothed trace
		assertEquals(2.2, TracePointFilter.getLastPoint().getSpeed(), 0.001);
		assertEquals(2.2f, me.getCurrentSpeed(), 0.001f);
		waitFor(() -> chinaOnServer(me.getUserId()));
	}

	@Test
	public void oneShotFixLeavesContinuousUpdatesToTheirStop() throws Exception {
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// a task map's updates, the home screen's one fix, then the task map ends
		MyApp.getInstance().startGaodeLocation();
		MyApp.getInstance().startGaodeLocationOnce();
		MyApp.getInstance().stopGaodeLocation();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// After the one-shot fix arrives and the continuous updates are stopped, no update
		// listener may remain.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void traceSkipsTwoFixesDropsBadOnesAndAverages() throws Exception {
		TracePointFilter filter = TracePointFilter.getInstance();
		filter.locationPoint(39.8, 116.4, 30, 0, "network");
		filter.locationPoint(39.8, 116.4, 30, 0, "network");
		// The first two fixes are skipped, so no point exists yet; the third becomes the first
		// point, with speed 0.
		assertNull(TracePointFilter.getLastPoint());
		filter.locationPoint(39.9, 116.4, 30, 0, "network");
		TracePoint first = TracePointFilter.getLastPoint();
		assertEquals(39.9, first.getLatitude(), 0);
		assertEquals(0, first.getSpeed(), 0);

		// a minute later five fixes come, and one too rough to count
		first.setTimeStamp(first.getTimeStamp() - 60000);
		for (int i = 1; i <= 5; i++) {
			filter.locationPoint(39.9 + i * 0.001, 116.4, 30, 0, "network");
			if (i == 2)
				filter.locationPoint(40.5, 116.4, 200, 0, "network");
			// The last point stays the first one until the fifth good fix, so a new point comes
			// from five good fixes.
			assertEquals(i < 5, TracePointFilter.getLastPoint() == first);
		}
		TracePoint smooth = TracePointFilter.getLastPoint();
		// 39.903 is the mean of the five good fixes, 39.901 to 39.905, with the 40.5 fix left out.
		assertEquals(39.903, smooth.getLatitude(), 1e-9);
		// The speed is the distance from 39.9 to 39.903 over the 60 s gap, to within 0.2.
		assertEquals(TracePointFilter.compDist(39.9, 116.4, 39.903, 116.4) / 60, smooth.getSpeed(), 0.2);

		// a good gps fix keeps the speed it reports
		filter.locationPoint(39.906, 116.4, 10, 3.5f, "gps");
		// A gps fix with accuracy 10 and speed 3.5 keeps its reported speed instead of a derived
		// one.
		assertEquals(3.5, TracePointFilter.getLastPoint().getSpeed(), 0);
	}

	@Test
	public void aPhoneStandingStillHasNoSpeed() throws Exception {
		TracePointFilter filter = TracePointFilter.getInstance();
		for (int i = 0; i < 3; i++)
			filter.locationPoint(39.9018, 116.4, 30, 0, "network");
		TracePoint first = TracePointFilter.getLastPoint();
		first.setTimeStamp(first.getTimeStamp() - 60000);
		for (int i = 0; i < 5; i++)
			filter.locationPoint(39.9018, 116.4, 30, 0, "network");
		// Five equal fixes still make a new point, but its speed is 0 because it has not moved.
		assertTrue(TracePointFilter.getLastPoint() != first);
		assertEquals(0, TracePointFilter.getLastPoint().getSpeed(), 0);
	}

	@Test
	public void traceStartsOverAfterTenMinutesWithoutFix() throws Exception {
		TracePointFilter filter = TracePointFilter.getInstance();
		for (int i = 0; i < 3; i++)
			filter.locationPoint(39.9, 116.4, 30, 0, "network");
		// The gap of 11 minutes is past the ten-minute limit.
		TracePointFilter.getLastPoint().setTimeStamp(System.currentTimeMillis() - 11 * 60000);
		// after the pause: one fix restarts the filter, two are skipped, then a new trace begins
		for (int i = 0; i < 10; i++)
			filter.locationPoint(31.23, 121.47, 30, 0, "network");
		// Ten fixes are enough for the restart, the two skips and a first point at the new place,
		// whose speed is 0.
		assertEquals(31.23, TracePointFilter.getLastPoint().getLatitude(), 0);
		assertEquals(0, TracePointFilter.getLastPoint().getSpeed(), 0);
	}

	/**
	 * Reads the test server's in-memory users map by reflection, keyed by user id, and returns
	 * that user's china field.
	 */
	private static boolean chinaOnServer(int id) throws Exception {
		Field users = Class.forName("server.JsonApi").getDeclaredField("users");
		users.setAccessible(true);
		Object user = ((Map<?, ?>) users.get(null)).get(id);
		Field china = user.getClass().getDeclaredField("china");
		china.setAccessible(true);
		return china.getBoolean(user);
	}
}
