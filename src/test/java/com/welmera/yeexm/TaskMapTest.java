/*
 * End-to-end Robolectric scenarios for the shared-location task map: creating tasks from the home
 * screen, picking destinations by search or by a tap on the map, inviting people by link, SMS or
 * friend list, chatting, receiving pushes and following other members' polls. Other phones are
 * simulated by calling the server API and the poll services directly, while this phone's position
 * arrives through simulated location fixes. Markers are read by reflection from the plain map that
 * backs both the AMap and the Google map, so assertions work the same on either. Every task map
 * opened through open is remembered so its polling timer can be cancelled after each test.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.PlainMap;
import com.welmera.yeexm.ContactUtil.ContactObjectList;
import com.welmera.yeexm.ContactUtil.TestContactActivity;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.NewTaskDialog;
import com.welmera.yeexm.searchlocation.POI;
import com.welmera.yeexm.googleplace.ConnectUtil;
import com.welmera.yeexm.searchlocation.PoiAdapter;
import com.welmera.yeexm.user.CreateTasks;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.MD5Util;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TaskMapTest extends AppTestBase {

	/** The task maps opened, whose polls go on in their timer threads until stopped. */
	final List<Activity> maps = new ArrayList<Activity>();

	/**
	 * Records every screen opened this way so that stopPolls can later reach its timer, even
	 * though the screen is never destroyed.
	 */
	@Override
	protected Activity open(Intent intent) throws Exception {
		Activity screen = super.open(intent);
		maps.add(screen);
		return screen;
	}

	@After
	public void stopPolls() throws Exception {
		// The timer is private, so it is read by reflection; without cancelling it, a map's
		// polling thread would keep running into the next test.
		Field timer = Wasthere_Activitytest.class.getDeclaredField("timer");
		timer.setAccessible(true);
		for (Activity map : maps)
			if (map instanceof Wasthere_Activitytest && timer.get(map) != null)
				((java.util.Timer) timer.get(map)).cancel();
		// no task map stays open, as their onDestroy tells
		setStatic(Wasthere_Activitytest.class, "isOpenWeb", false);
	}

	/** A location fix, as the phone's location provider hands it on. */
	void fix(double lat, double lng) {
		// The fix is given a fixed accuracy and the current wall-clock time, like a real network
		// fix.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		// a fix 3 s at least after the one before, as the location request asks
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		// The elapsed-realtime stamp is taken after the clock has been advanced, so each fix
		// carries a later timestamp than the one before.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Another phone's poll of the task, as its map screen sends it; speed in m/s. */
	static String poll(String session, int uid, String alias, double lat, double lng, double speed, boolean full) {
		// Builds the poll payload as session#YC_uid#lat,lng,alias,speed, followed by fixed
		// trailing fields. For example, session s, uid 5, bob at 31.24,121.47 with speed 2 gives
		// "s#YC_5#31.24,121.47,bob,2.0,10,1,4000#1". With full set, the whole session state is
		// requested; otherwise only what changed since the last poll.
		String p = session + "#YC_" + uid + "#" + lat + "," + lng + "," + alias + "," + speed + ",10,1,4000#1";
		return full ? FindmeServices.getAllSessionJsonInfo(p, HOST) : FindmeServices.getSesionJsonInfo(p, HOST);
	}

	/** The home screen, located, with its new-task dialog open. */
	NewTaskDialog newTaskFromHome(double lat, double lng) throws Exception {
		// The home activity is built here directly rather than through open, so it is not added to
		// maps.
		final FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		Activity home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		fix(lat, lng);
		// in China, AMap gives the fix in its map datum, some hundred metres off
		waitFor(() -> Math.abs(fdList.getLastLat() - lat) < 0.01);
		home.findViewById(R.id.btn_newtask).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof NewTaskDialog);
		return (NewTaskDialog) ShadowDialog.getLatestDialog();
	}

	/** Closes the first-time guide, opens the invite buttons and shares the link; gives the session id. */
	String shareLink(Activity map) throws Exception {
		// Clicks on the guide and the invite buttons only make sense once the add button is
		// showing, so the method waits for it first.
		waitFor(() -> map.findViewById(R.id.ll_add).isShown());
		map.findViewById(R.id.rl_guide).performClick();
		map.findViewById(R.id.ll_add).performClick();
		map.findViewById(R.id.ll_appshare).performClick();
		// Sharing starts a chooser, and the actual share intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		return text.replaceAll("(?s).*s/z\\?id=(\\w+).*", "$1");
	}

	static View mapView(Activity map, int id) {
		// Returns the view of the map fragment with the given id, which is used as the target of
		// taps.
		return ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(id).getView();
	}

	/** The markers on the plain map under the map view, with their titles. */
	@SuppressWarnings("unchecked")
	static List<PlainMap.Item> markers(Object sdkMap) throws Exception {
		// Reflection through getClass lets the same code read the private plain map from either
		// map type.
		Field plain = sdkMap.getClass().getDeclaredField("plain");
		plain.setAccessible(true);
		Field f = PlainMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		// The list is copied, so the caller gets a snapshot that later marker changes made by the
		// map screen cannot alter.
		return new ArrayList<PlainMap.Item>((List<PlainMap.Item>) f.get(plain.get(sdkMap)));
	}

	/**
	 * Each title is followed by a semicolon, so contains("bob;") cannot also match a longer title
	 * that merely starts with "bob". For example, titles Me, bob, carol give "Me;bob;carol;".
	 */
	static String titles(List<PlainMap.Item> items) {
		StringBuilder sb = new StringBuilder();
		for (PlainMap.Item i : items)
			sb.append(i.title).append(';');
		return sb.toString();
	}

	@Test
	public void comeToMeShowsEveryMemberOnTheMapAndInTheStrip() throws Exception {
		storeAccount("alice", "pw1");
		// bob and carol are created on the server only; their ids are what the simulated polls
		// send.
		int bob = register("bob", "pw2");
		int carol = register("carol", "pw3");
		// The clicked button in the new-task dialog starts the "come to me" task map.
		newTaskFromHome(31.23, 121.47).findViewById(R.id.ll_resend).performClick();
		final Activity map = nextScreen();
		// This fix is sent after the map screen has opened, so the map itself receives it.
		fix(31.23, 121.47);
		String session = shareLink(map);
		// alone on the map so far, at its centre: a tap on my own marker
		final com.amap.api.maps.AMap amap = ((com.amap.api.maps.SupportMapFragment) ((FragmentActivity) map)
				.getSupportFragmentManager().findFragmentById(R.id.amap)).getMap();
		waitFor(() -> amap.getCameraPosition().zoom == 18 && markers(amap).size() == 1);
		View view = mapView(map, R.id.amap);
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
		// Both polls are full, so each simulated phone announces its own position on the server.
		poll(session, bob, "bob", 31.24, 121.47, 2, true);
		poll(session, carol, "carol", 31.23, 121.48, 0, true);

		final RecyclerView strip = (RecyclerView) map.findViewById(R.id.rv_users);
		// The strip shows four entries: All, Me, bob and carol. The map, however, shows only three
		// markers.
		waitFor(() -> strip.getAdapter().getItemCount() == 4);
		waitFor(() -> markers(amap).size() == 3);
		String onMap = titles(markers(amap));
		assertTrue(onMap, onMap.contains("Me;") && onMap.contains("bob;") && onMap.contains("carol;"));
		waitFor(() -> strip.getChildCount() == 4);
		assertEquals("All Me bob carol", texts(strip).trim().replace('\n', ' '));

		// the title goes round the members: name, speed in km/h, distance from me
		final TextView title = (TextView) map.findViewById(R.id.ActionBar_Title);
		waitFor(() -> title.getText().toString().startsWith("bob:"));
		// bob's speed of 2 m/s times 3.6 gives 7.20 km/h, shown to two decimals.
		assertTrue(title.getText().toString(), title.getText().toString().startsWith("bob:7.20 km/h,"));
	}

	/** Abroad, on a phone with Google services: home, New task, "go together", the place screen located. */
	Activity placeScreenAbroad() throws Exception {
		// Registering a package named com.google.android.gms makes Google services look installed,
		// which together with the London fix leads to the Google map.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		storeAccount("alice", "pw1");
		// This button of the new-task dialog leads to the place screen of the "go together" task.
		newTaskFromHome(51.5085, -0.1281).findViewById(R.id.ll_delete).performClick();
		Activity select = nextScreen();
		fix(51.5085, -0.1281);
		return select;
	}

	@Test
	public void goTogetherToAPlaceFoundBySearch() throws Exception {
		final Activity select = placeScreenAbroad();
		int bob = register("bob", "pw2");
		final RecyclerView pois = (RecyclerView) select.findViewById(R.id.rv_pois);
		waitFor(() -> pois.getAdapter().getItemCount() > 0);

		select.findViewById(R.id.ll_search).performClick();
		// The request is peeked before nextScreen moves on, so the search result can later be
		// delivered back to the place screen against the same request.
		Intent asked = shadowOf(app).peekNextStartedActivityForResult().intent;
		final Activity search = nextScreen();
		((TextView) search.findViewById(R.id.et_search)).setText("tower");
		// a place service that answers with a web page finds nothing
		ConnectUtil.PlacesLink = HOST + "s/home.html?";
		search.findViewById(R.id.ll_go).performClick();
		waitFor(() -> search.findViewById(R.id.tv_noresult).isShown());
		// The normal places link is restored before the second search so that it returns results.
		ConnectUtil.PlacesLink = HOST + "maps/api/place/";
		search.findViewById(R.id.ll_go).performClick();
		final RecyclerView found = (RecyclerView) search.findViewById(R.id.rv_searched);
		waitFor(() -> found.getChildCount() > 0);
		assertTrue(texts(found).startsWith("Tower of London\nTower Hill, London EC3N 4AB, United Kingdom\nEiffel Tower"));
		found.getChildAt(0).performClick();
		// Hands the search screen's result back to the place screen, as the system would when the
		// search screen finishes.
		shadowOf(select).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		waitFor(() -> ((PoiAdapter) pois.getAdapter()).getSelectedPOI().getTitle().equals("Tower of London"));

		select.findViewById(R.id.btn_finish).performClick();
		final Activity map = nextScreen();
		final com.google.android.gms.maps.GoogleMap gmap = ((com.google.android.gms.maps.SupportMapFragment)
				((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		fix(51.5087, -0.1281);
		String session = shareLink(map);
		// bob's speed of 1 m/s times 3.6 gives 3.60 km/h.
		poll(session, bob, "bob", 51.5081, -0.0759, 1, true);
		// The three markers are the destination plus the markers of the two members.
		waitFor(() -> markers(gmap).size() == 3);
		assertTrue(titles(markers(gmap)).contains("Tower of London;"));
		// the title tells each member's distance from the destination
		final TextView title = (TextView) map.findViewById(R.id.ActionBar_Title);
		waitFor(() -> title.getText().toString().startsWith("bob:"));
		// After the speed, the title shows the distance from the destination in whole metres.
		assertTrue(title.getText().toString(), title.getText().toString().matches("bob:3\\.60 km/h,\\d+ m"));
	}

	/** A tap on the upper left of the place screen's map, off the markers, then Done. */
	POI tapPlaceThenDone(Activity select, int mapId) throws Exception {
		// The method waits for a first place to be picked from the located position, and remembers
		// it so that a change can be detected afterwards.
		final PoiAdapter pois = (PoiAdapter) ((RecyclerView) select.findViewById(R.id.rv_pois)).getAdapter();
		waitFor(() -> pois.getSelectedPOI() != null);
		final POI here = pois.getSelectedPOI();
		View view = mapView(select, mapId);
		// A point one sixth of the way across and down the map lies up and left of the centre,
		// where the camera shows my own position.
		tapInWindow(view, view.getWidth() / 6f, view.getHeight() / 6f);
		// the places of the tapped point are listed, the first one picked
		waitFor(() -> pois.getSelectedPOI() != here && pois.getSelectedPOI() != null);
		POI picked = pois.getSelectedPOI();
		select.findViewById(R.id.btn_finish).performClick();
		Activity map = nextScreen();
		// The map type that is read depends on the fragment id: AMap for R.id.amap, Google
		// otherwise.
		Object sdkMap = mapId == R.id.amap ? ((com.amap.api.maps.SupportMapFragment) ((FragmentActivity) map)
				.getSupportFragmentManager().findFragmentById(mapId)).getMap()
				: ((com.google.android.gms.maps.SupportMapFragment) ((FragmentActivity) map)
						.getSupportFragmentManager().findFragmentById(mapId)).getMap();
		// The picked place must appear as a marker on the next task map, which proves it was
		// passed on.
		waitFor(() -> titles(markers(sdkMap)).contains(picked.getTitle() + ";"));
		return picked;
	}

	@Test
	public void goTogetherToAPlaceTappedOnTheMap() throws Exception {
		storeAccount("alice", "pw1");
		// in China, on AMap: the address of the tapped point
		newTaskFromHome(31.2400, 121.4903).findViewById(R.id.ll_delete).performClick();
		Activity select = nextScreen();
		Address bund = new Address(Locale.CHINA);
		bund.setAddressLine(0, "Zhongshan East 1st Rd, Shanghai");
		// The geocoder sits two private fields deep inside the place screen, and its shadow is
		// given this address as the answer for any point.
		shadowOf((Geocoder) field(field(select, "geocodeSearch"), "geocoder")).setFromLocation(Collections.singletonList(bund));
		// The fix is sent only after the geocoder answer is in place, so the first lookup already
		// uses it.
		fix(31.2400, 121.4903);
		POI tapped = tapPlaceThenDone(select, R.id.amap);
		assertEquals("Zhongshan East 1st Rd, Shanghai", tapped.getTitle());
		// north-west of where I am, at the centre of the map
		FindmeDataList me = FindmeDataList.getFindmeDataList();
		// The tap was up and to the left of the centre, so it must lie at a higher latitude and a
		// lower longitude than my position.
		assertTrue(tapped.getLatitude() > me.getLastLat() && tapped.getLongitude() < me.getLastLng());
	}

	@Test
	public void goTogetherToAPlaceTappedOnTheMapAbroad() throws Exception {
		// on Google's map: the places near the tapped point
		assertEquals("Trafalgar Square", tapPlaceThenDone(placeScreenAbroad(), R.id.gmap).getTitle());
	}

	@Test
	public void inChinaThePlaceSearchIsAMapsFromTheStart() throws Exception {
		storeAccount("alice", "pw1");
		newTaskFromHome(31.2400, 121.4903).findViewById(R.id.ll_delete).performClick();
		Activity select = nextScreen();
		// before the place screen's first fix
		select.findViewById(R.id.ll_search).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("local", false));
	}

	@Test
	public void aPlaceLookupThatFindsNothingLeavesNothingPicked() throws Exception {
		Activity select = placeScreenAbroad();
		final PoiAdapter pois = (PoiAdapter) ((RecyclerView) select.findViewById(R.id.rv_pois)).getAdapter();
		// A first place picked from the located position must be in place before the tap that then
		// replaces it.
		waitFor(() -> pois.getSelectedPOI() != null);
		// Pointing lookups at port 1 of the loopback address makes the place lookup for the tapped
		// point fail.
		ConnectUtil.PlacesLink = "http://127.0.0.1:1/maps/api/place/";
		View view = mapView(select, R.id.gmap);
		tapInWindow(view, view.getWidth() / 6f, view.getHeight() / 6f);
		// The test waits for both an empty list and the hidden progress bar, so it checks the
		// state after the failed lookup has finished and not during it.
		waitFor(() -> pois.getItemCount() == 0 && select.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		select.findViewById(R.id.btn_finish).performClick();
		// With nothing picked, Done starts no task map.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The map of a task that bob started and alice joined, as the app opens it when she accepts. */
	Intent joined(String session) {
		// These extras open an existing task as a guest, without creating a new one.
		Intent i = new Intent(app, Wasthere_Activitytest.class);
		i.putExtra("needcreate", false);
		i.putExtra("ishost", false);
		i.putExtra("sessionid", session);
		i.putExtra("server", HOST);
		i.putExtra("mode", 1);
		i.putExtra("isexisttask", true);
		return i;
	}

	static String bobsTask(int bob, int alice) {
		// Creates the task as bob, with the MD5 of his password, and alice as the only invitee.
		// The session id is read from the first returned row.
		return new Api().createTask(bob, MD5Util.getStringMd5("pw2"), Collections.singletonList(alice), false,
				"0,FFFFDDDD", "dev-bob", HOST, 1, null).get(0).get("task_session_id");
	}

	@Test
	public void chatSendsReceivesAndKeepsItsHistory() throws Exception {
		int alice = storeAccount("alice", "pw1").getUserId();
		int bob = register("bob", "pw2");
		String session = bobsTask(bob, alice);
		// bob's full poll puts him on the map before alice opens it.
		poll(session, bob, "bob", 31.24, 121.47, 0, true);
		ActivityController<Wasthere_Activitytest> first = Robolectric.buildActivity(Wasthere_Activitytest.class, joined(session)).setup();
		final Activity map = first.get();
		maps.add(map);
		final RecyclerView list = (RecyclerView) map.findViewById(R.id.rv_message);
		// The strip counts three entries here: All, Me and bob.
		waitFor(() -> ((RecyclerView) map.findViewById(R.id.rv_users)).getAdapter().getItemCount() == 3);

		map.findViewById(R.id.ActionBar_Message).performClick();
		// where the list is told each new line went
		final List<Integer> inserted = new ArrayList<Integer>();
		// The observer records where each insertion begins, to prove that each new message is
		// appended after the last one.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				inserted.add(positionStart);
			}
		});
		EditText input = (EditText) map.findViewById(R.id.et_sendcontent);
		// an empty message is not sent
		map.findViewById(R.id.btn_sendmessage).performClick();
		assertEquals(0, list.getAdapter().getItemCount());
		input.setText("where are you?");
		map.findViewById(R.id.btn_sendmessage).performClick();
		waitFor(() -> texts(list).contains("where are you?"));
		// A successful send clears the input field.
		assertEquals("", input.getText().toString());
		// bob's phone gets it with its next poll, and answers
		String got = poll(session, bob, "bob", 31.24, 121.47, 0, false);
		assertTrue(got, got.contains("\"info\":\"where are you?\"") && got.contains("YC_" + alice));
		// bob's answer goes to the server directly, as his phone would send it, and reaches alice
		// through her map's own polling.
		FindmeServices.SendJsonMsg(session + "#YC_" + bob + "#at the corner", HOST);
		waitFor(() -> texts(list).contains("at the corner"));
		assertEquals("Me\nwhere are you?\nbob\nat the corner", texts(list).trim());
		// The positions 0 and then 1 show that each message was inserted at the end of the list,
		// one at a time.
		assertEquals("[0, 1]", inserted.toString());
		// the map page slid up and out as the messages came in
		@SuppressWarnings("unchecked")
		View mapPage = ((List<View>) field(map, "allViews")).get(0);
		// Frames are run for 1000 ms so the slide animation of the map page can move it.
		frames(map, 1000);
		assertTrue(mapPage.getTranslationY() < 0);

		// leaving and opening the task again shows the history
		map.onBackPressed();
		map.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		assertTrue(map.isFinishing());
		// The first activity is destroyed before the task is opened again, so the new one has to
		// load the history rather than share the old one's state.
		first.pause().stop().destroy();
		final Activity again = open(joined(session));
		again.findViewById(R.id.ActionBar_Message).performClick();
		final RecyclerView history = (RecyclerView) again.findViewById(R.id.rv_message);
		waitFor(() -> history.getChildCount() == 2);
		assertEquals("Me\nwhere are you?\nbob\nat the corner", texts(history).trim());
	}

	@Test
	public void aHistoryFileHoldingOtherThanMessagesIsNotRead() throws Exception {
		int alice = storeAccount("alice", "pw1").getUserId();
		String session = bobsTask(register("bob", "pw2"), alice);
		// The history is kept in a file named after the session, inside the msgs folder of the
		// app's parent folder.
		File folder = new File(MyApp.strParentFolder, "msgs");
		folder.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, session)));
		// A list holding a Date instead of messages is written, so reading the file yields no
		// message.
		out.writeObject(new ArrayList<Object>(Collections.singletonList(new java.util.Date())));
		out.close();
		Activity map = open(joined(session));
		map.findViewById(R.id.ActionBar_Message).performClick();
		// The map still opens, with an empty message list.
		assertEquals(0, ((RecyclerView) map.findViewById(R.id.rv_message)).getAdapter().getItemCount());
	}

	/** The phone's contacts, as the contacts provider answers for their numbers. */
	public static class Contacts extends ContentProvider {
		static final String[] NAMES = { "Ann", "Ben", "Cid", "Dan", "Eve", "Fay", "Gus", "Hal", "Ida", "Jo", "Kim",
				"Lea", "Max", "Ned", "Ola", "Pam", "Quin", "Ray", "Sam", "Tom" };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes its columns from the projection, so each row below needs exactly
			// three values; a projection of any other length makes addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < NAMES.length; i++)
				c.addRow(new Object[] { String.valueOf(i + 1), NAMES[i], "+44 7700 9000" + (10 + i) });
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The map of a new "come to me" task, as the home screen starts it. */
	Intent newTask() {
		Intent i = new Intent(app, Wasthere_Activitytest.class);
		// A new task is created by the map itself, with this phone as its host.
		i.putExtra("needcreate", true);
		i.putExtra("server", HOST);
		i.putExtra("ishost", true);
		i.putExtra("mode", 1);
		return i;
	}

	@Test
	public void smsInviteGoesToEveryContactPicked() throws Exception {
		// a phone that sends SMS, with its contacts
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.telephony.messaging", true);
		// its SIM's subscription, which SmsManager would ask the phone's SMS service for
		org.robolectric.util.ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		// Static state outlives a single test in the same JVM, so the shared contact list is reset
		// before the picker builds it.
		setStatic(ContactObjectList.class, "shareContactObjectList", null);
		storeAccount("alice", "pw1");
		Activity map = open(newTask());
		String session = shareLink(map);
		map.findViewById(R.id.ll_add).performClick();
		map.findViewById(R.id.ll_smsshare).performClick();
		ActivityController<NewMessageActivity> smsScreen = Robolectric.buildActivity(NewMessageActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		final Activity sms = smsScreen.get();
		// no number yet: the screen says so
		sms.findViewById(R.id.ActionBar_sendsuggestion).performClick();
		assertEquals(app.getString(R.string.phone_number_info), ShadowToast.getTextOfLatestToast());

		sms.findViewById(R.id.bt_contact).performClick();
		// left with the back key, the picker takes its letter overlay off the window
		ActivityController<TestContactActivity> left = Robolectric.buildActivity(TestContactActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// The overlay view is fetched before leaving, so its parent can be checked after the
		// screen is destroyed.
		View overlay = (View) field(left.get(), "mDialogText");
		left.get().onBackPressed();
		left.pause().stop().destroy();
		assertNull(overlay.getParent());

		sms.findViewById(R.id.bt_contact).performClick();
		Intent asked = shadowOf(app).peekNextStartedActivityForResult().intent;
		Activity picker = nextScreen();
		final ListView contacts = (ListView) picker.findViewById(R.id.lvContact);
		waitFor(() -> contacts.getChildCount() > 0 && ((TextView) contacts.getChildAt(0).findViewById(R.id.contactitem_nick)).getText().equals("Ann"));
		// the A to Z bar: a touch on "M" brings Max to the top
		View bar = picker.findViewById(R.id.sideBar);
		// The bar is split into 27 equal slots, and the touch at 13.5 slots falls in the middle of
		// the fourteenth one, which the test takes to be M. Max is at index 12 of the sorted
		// names, so the list should scroll to position 12.
		float slot = bar.getHeight() / 27f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 13.5f * slot, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 13.5f * slot, 0));
		waitFor(() -> contacts.getFirstVisiblePosition() == 12);
		// Clicks on the three rows now visible, positions 12, 13 and 14, pick Max, Ned and Ola.
		contacts.performItemClick(contacts.getChildAt(0), 12, 12);
		contacts.performItemClick(contacts.getChildAt(1), 13, 13);
		contacts.performItemClick(contacts.getChildAt(2), 14, 14);
		picker.findViewById(R.id.ActionBar_refreshbutton).performClick();
		shadowOf(sms).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// Each number appears in digits only, with "+" and spaces removed. For example, "+44 7700
		// 900022" becomes 447700900022.
		assertEquals("Max<447700900022>\nNed<447700900023>\nOla<447700900024>\n", ((TextView) sms.findViewById(R.id.et_number)).getText().toString());

		// an emptied message is not sent
		TextView content = (TextView) sms.findViewById(R.id.et_content);
		// The original message is kept so it can be put back for the real send.
		CharSequence message = content.getText().toString();
		content.setText("");
		sms.findViewById(R.id.ActionBar_sendsuggestion).performClick();
		assertEquals(app.getString(R.string.send_content_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		content.setText(message);

		// each number gets the link; the next goes once the phone reports the one before sent
		sms.findViewById(R.id.ActionBar_sendsuggestion).performClick();
		List<String> sent = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// The one-element array lets the lambda store the params that it found.
			final ShadowSmsManager.TextSmsParams[] last = new ShadowSmsManager.TextSmsParams[1];
			waitFor(() -> (last[0] = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams()) != null);
			// The params are cleared so that the next wait only succeeds on a newly sent message.
			shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
			assertTrue(last[0].getText(), last[0].getText().startsWith(HOST + "s/z?id=" + session + " "));
			sent.add(last[0].getDestinationAddress());
			// Reporting RESULT_OK through the sent intent is what lets the screen send to the next
			// number.
			last[0].getSentIntent().send(app, Activity.RESULT_OK, null);
			// the phone's report of the last number closes the wait with the screen
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
			// Only after the third report is the screen finishing with its progress dialog closed.
			assertEquals(i == 2, sms.isFinishing() && !((Dialog) field(sms, "proDialog")).isShowing());
			shadowOf(android.os.Looper.getMainLooper()).idle();
			if (sms.isFinishing() && !sms.isDestroyed())
				smsScreen.pause().stop().destroy();
		}
		assertTrue(sms.isFinishing());
		assertEquals("[447700900022, 447700900023, 447700900024]", sent.toString());
	}

	/** Alice with bob and carol as friends, on the server and as the app keeps them after a sync. */
	static FindmeDataList aliceWithFriends(int bob, int carol) {
		// The account stored locally is alice's; her stored password is the one used in the
		// invitations.
		FindmeDataList me = storeAccount("alice", "pw1");
		Api api = new Api();
		Map<Integer, FindmeUser> friends = new TreeMap<Integer, FindmeUser>();
		for (int id : new int[] { bob, carol }) {
			api.inviteFriend(me.getUserId(), me.getUserPassword(), id);
			// Each friend accepts with the MD5 of his own password, so the friendship holds on the
			// server.
			api.acceptFriend(id, MD5Util.getStringMd5(id == bob ? "pw2" : "pw3"), me.getUserId());
			// A TreeMap keeps the friends ordered by user id.
			friends.put(id, new FindmeUser(id, id == bob ? "bob" : "carol", id == bob ? "bob" : "carol", 0, "", false));
		}
		me.setFriends(friends);
		return me;
	}

	static boolean invited(int user, String password, String session) {
		// Only the invited user's own task list, fetched with the MD5 of the password, proves that
		// the invitation arrived.
		for (Map<String, String> task : new Api().getTask(user, MD5Util.getStringMd5(password)))
			if (session.equals(task.get("task_session_id")))
				return true;
		return false;
	}

	@Test
	public void friendsAreInvitedFromTheTaskMapAndFromTheWebMap() throws Exception {
		int bob = register("bob", "pw2");
		int carol = register("carol", "pw3");
		aliceWithFriends(bob, carol);
		Activity map = open(newTask());
		final String session = shareLink(map);
		poll(session, bob, "bob", 31.24, 121.47, 0, true);
		final RecyclerView strip = (RecyclerView) map.findViewById(R.id.rv_users);
		// The strip counts three entries: All, Me and bob, after bob's poll.
		waitFor(() -> strip.getAdapter().getItemCount() == 3);
		map.findViewById(R.id.ll_add).performClick();
		map.findViewById(R.id.ll_friendshare).performClick();
		// bob is on the map already: only carol is offered
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
		assertEquals(1, grid.getAdapter().getCount());
		View carolsCell = grid.getAdapter().getView(0, null, grid);
		assertEquals("carol", ((TextView) carolsCell.findViewById(R.id.tv_friend_name)).getText().toString());
		grid.performItemClick(carolsCell, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_send).performClick();
		// The wait ends when the success toast appears.
		waitFor(() -> app.getString(R.string.share_send_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(invited(carol, "pw3", session));

		// the web map's share dialog offers the friends too
		Intent web = new Intent(app, Wasthere_Activity.class);
		web.putExtra("isFirst", false);
		web.putExtra("long_url", HOST + "s/z?id=" + session);
		web.putExtra("is_create_user", true);
		Activity page = Robolectric.buildActivity(Wasthere_Activity.class, web).setup().get();
		WebView wv = (WebView) ((ViewGroup) page.findViewById(R.id.layout_main)).getChildAt(0);
		// Ends the page load by hand, then lets the main looper run the tasks posted within the
		// next 1.1 s.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, wv.getUrl());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
		page.findViewById(R.id.ActionBar_share).performClick();
		Dialog select = ShadowDialog.getLatestDialog();
		assertTrue(select.findViewById(R.id.friend_share).isShown());
		select.findViewById(R.id.friend_share).performClick();
		grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
		// Both friends are offered on the web map, since no member list filters them.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The earlier success toast is cleared so that the next wait cannot pass on it.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_send).performClick();
		waitFor(() -> app.getString(R.string.share_send_ok).equals(ShadowToast.getTextOfLatestToast()));
		// The first cell must have been bob, since only his invitation is checked.
		assertTrue(invited(bob, "pw2", session));
	}

	@Test
	public void anInvitationIsAcceptedJoinedAndTheTaskEnds() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		int bob = register("bob", "pw2");
		// bob's "go together" task, to a place whose name holds a comma, as his map screen creates it
		String info = "{\"Desc\":\"Yu Garden, Huangpu\"},31.227236,121.492094";
		String session = CreateTasks.CreateTogetherTask(31.227236, 121.492094, bob, MD5Util.getStringMd5("pw2"),
				Collections.singletonList(me.getUserId()), true, "dev-bob", HOST, 1, info).get(0).get("task_session_id");
		poll(session, bob, "bob", 31.24, 121.47, 0, true);

		// alice is on her task list when the push arrives
		Robolectric.buildActivity(TasklistActivity.class).setup();
		push("{\"type\":2,\"user\":[{\"id\":\"" + bob + "\",\"name\":\"bob\",\"alias\":\"bob\",\"session_id\":\""
				+ session + "\",\"server\":\"" + HOST + "\",\"mode\":\"2\",\"info\":\"" + info.replace("\"", "\\\"") + "\"}]}", TasklistActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog invitation = ShadowDialog.getLatestDialog();
		assertEquals("\"bob\" invites you to share locations", ((TextView) invitation.findViewById(R.id.md_message)).getText().toString());
		invitation.findViewById(R.id.md_positive).performClick();

		final Activity map = nextScreen();
		fix(31.23, 121.47);
		final RecyclerView strip = (RecyclerView) map.findViewById(R.id.rv_users);
		// all, the target, me and bob
		waitFor(() -> strip.getAdapter().getItemCount() == 4);
		final com.amap.api.maps.AMap amap = ((com.amap.api.maps.SupportMapFragment) ((FragmentActivity) map)
				.getSupportFragmentManager().findFragmentById(R.id.amap)).getMap();
		assertTrue(titles(markers(amap)), titles(markers(amap)).startsWith("Yu Garden, Huangpu;"));
		assertEquals(31.227236, markers(amap).get(0).lat, 1e-9);
		// Accepting the invitation puts the task on alice's own task list on the server.
		assertTrue(invited(me.getUserId(), "pw1", session));

		// bob ends it: alice's map says so and closes
		new Api().endTask(bob, MD5Util.getStringMd5("pw2"), session);
		// The wait looks for a new dialog that is not the old invitation and is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != invitation && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.dialog_connectserver_fail),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_message)).getText().toString());
		// its button leads on to leaving the map
		final Dialog failed = ShadowDialog.getLatestDialog();
		failed.findViewById(R.id.md_positive).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != failed);
		// The second dialog's positive button leaves the map.
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		assertTrue(map.isFinishing());
	}

	/** A push as Getui hands it to the app, with the app in front or not. */
	void push(String json, Class<?> inFront) throws Exception {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// A null inFront puts another app's activity on top, so the app counts as being in the
		// background.
		top.topActivity = new ComponentName(inFront == null ? "com.example.other" : app.getPackageName(),
				inFront == null ? "Other" : inFront.getName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// The broadcast carries the JSON as UTF-8 bytes under the "payload" extra, with the action
		// code 10001.
		Intent payload = new Intent("com.igexin.sdk.action.yeexm").setPackage(app.getPackageName());
		payload.putExtra("action", 10001);
		payload.putExtra("payload", json.getBytes("UTF-8"));
		app.sendBroadcast(payload);
		// The main looper is idled so the receiver, and anything it posts, runs before the method
		// returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void theJoinedNotificationOpensTheTaskPage() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		int bob = register("bob", "pw2");
		String session = new Api().createTask(me.getUserId(), me.getUserPassword(), Collections.singletonList(bob), false,
				"0,FFFFDDDD", "dev-alice", HOST, 1, null).get(0).get("task_session_id");
		// bob joins while alice's app is in the background
		push("{\"type\":8,\"user\":[{\"id\":\"" + bob + "\",\"name\":\"bob\",\"alias\":\"bob\",\"session_id\":\""
				+ session + "\",\"server\":\"" + HOST + "\"}]}", null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With the app in the background, the push shows as notification 0 instead of a dialog.
		Notification joined = shadowOf(nm).getNotification(0);
		assertEquals(app.getString(R.string.float_window_content_add_location_share).replace("XXX", "bob"),
				shadowOf(joined).getContentText().toString());
		joined.contentIntent.send();
		Activity page = nextScreen();
		assertEquals(Wasthere_Activity.class, page.getClass());
		WebView shown = (WebView) ((ViewGroup) page.findViewById(R.id.layout_main)).getChildAt(0);
		// The notification opens the web page of the task's share link, which has the session as
		// its id.
		assertEquals(HOST + "s/z?id=" + session, shadowOf(shown).getLastLoadedUrl());
		// Opening the page did not create a second task.
		assertEquals(1, new Api().getTask(me.getUserId(), me.getUserPassword()).size());
	}

	@Test
	public void pollsBringEveryoneSharingFirstInFullThenWhatChanged() throws Exception {
		int alice = storeAccount("alice", "pw1").getUserId();
		int bob = register("bob", "pw2");
		final String session = bobsTask(bob, alice);
		poll(session, bob, "bob", 31.24, 121.47, 0, true);
		// a visitor of the task's web page, and a member who does not share his position
		FindmeServices.getAllSessionJsonInfo(session + "#1f#31.25,121.47,guest,0,30,1,4000#1", HOST);
		FindmeServices.getAllSessionJsonInfo(session + "#YC_9#31.26,121.47,erin,0,30,0,4000#1", HOST);
		Activity map = open(joined(session));
		final RecyclerView strip = (RecyclerView) map.findViewById(R.id.rv_users);
		waitFor(() -> strip.getChildCount() == 4);
		// erin stays out of the strip, so only All, Me, bob and guest show.
		assertEquals("All Me bob guest", texts(strip).trim().replace('\n', ' '));

		// later polls bring the members who moved or came
		final com.amap.api.maps.AMap amap = ((com.amap.api.maps.SupportMapFragment) ((FragmentActivity) map)
				.getSupportFragmentManager().findFragmentById(R.id.amap)).getMap();
		int carol = register("carol", "pw3");
		poll(session, carol, "carol", 31.23, 121.48, 0, true);
		// bob's poll is partial and only moves him; carol's poll is full because she is new.
		poll(session, bob, "bob", 31.30, 121.47, 0, false);
		waitFor(() -> strip.getChildCount() == 5);
		assertEquals("All Me bob carol guest", texts(strip).trim().replace('\n', ' '));
		// bob's marker stays first and is moved, not added again, so the order is bob, guest, then
		// carol.
		waitFor(() -> titles(markers(amap)).equals("bob;guest;carol;"));
		double bobsLat = markers(amap).get(0).lat;
		// The marker holds the converted position of bob's raw coordinates, not the raw ones.
		assertEquals(com.welmera.yeexm.service.GeoCoordinate.autoConvertCoord(31.30, 121.47).Latitude, bobsLat, 1e-9);
	}

	@Test
	public void aTargetNameWithCommasKeepsItsPlaceAndTitle() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		// an AMap address picked on the map, as the place screen passes it on
		Intent create = newTask().putExtra("mode", 2).putExtra("info", "218 Anren St, Huangpu, Shanghai")
				.putExtra("selectedlat", 31.227236).putExtra("selectedlng", 121.492094);
		Activity host = open(create);
		final com.amap.api.maps.AMap amap = ((com.amap.api.maps.SupportMapFragment) ((FragmentActivity) host)
				.getSupportFragmentManager().findFragmentById(R.id.amap)).getMap();
		assertEquals("218 Anren St, Huangpu, Shanghai", markers(amap).get(0).title);
		assertEquals(121.492094, markers(amap).get(0).lng, 1e-9);
		// The task is on the server only once the host map has created it, which the shown add
		// button indicates.
		waitFor(() -> host.findViewById(R.id.ll_add).isShown());
		String info = new Api().getTask(me.getUserId(), me.getUserPassword()).get(0).get("task_info");
		// The stored info wraps the name as JSON before the coordinates, so the commas in the name
		// stay inside the JSON.
		assertEquals("{\"Desc\":\"218 Anren St, Huangpu, Shanghai\"},31.227236,121.492094", info);

		// the same task joined on a Google map
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		// Marking alice as outside China, with Google services installed, makes the member's
		// screen use the Google map.
		me.setChina(false);
		Intent join = joined("s1").putExtra("mode", 2).putExtra("info", info);
		Activity member = open(join);
		com.google.android.gms.maps.GoogleMap gmap = ((com.google.android.gms.maps.SupportMapFragment) ((FragmentActivity) member)
				.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		assertEquals("218 Anren St, Huangpu, Shanghai", markers(gmap).get(0).title);
		// Parsing the stored info gives back both the full title and the latitude.
		assertEquals(31.227236, markers(gmap).get(0).lat, 1e-9);
	}
}
