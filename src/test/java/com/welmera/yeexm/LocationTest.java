package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import com.welmera.yeexm.trace.TracePointFilter;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

public class LocationTest extends AppTestBase {

	@Before
	public void freshLocationState() throws Exception {
		GenLocation.isFirstLocation = false;
		MyLocationService.isCheckLocation = false;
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
		shadowOf(app.getPackageManager()).installPackage(gms);
		me.setChina(false);
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");

		Robolectric.buildService(MyLocationService.class).create().startCommand(0, 1);
		MyApp.getInstance().startBaiduLocation();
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

	private static boolean chinaOnServer(int id) throws Exception {
		Field users = Class.forName("server.JsonApi").getDeclaredField("users");
		users.setAccessible(true);
		Object user = ((Map<?, ?>) users.get(null)).get(id);
		Field china = user.getClass().getDeclaredField("china");
		china.setAccessible(true);
		return china.getBoolean(user);
	}
}
