/*
 * Drives the web-backed screens with Robolectric: choosing a target on the map page and creating a
 * task from it, then opening that task's page. It also covers the task page closing on back after
 * its session ends, a failed target, and the list of one's own events with its refresh, end-date
 * change and ending. The pages' JavaScript is never run; page() calls the app's "Android" bridge
 * as the page would, and the URLs the app loads into each WebView stand for what it asks of the
 * page. Server state is checked through Api, FindmeServices and visit().
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.ServerAsyncTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class WebTaskTest extends AppTestBase {

	/** A call the page makes into the app through the object it knows as "Android". */
	static Object page(WebView view, String name, Object... args) throws Exception {
		Object android = shadowOf(view).getJavascriptInterface("Android");
		for (Method m : android.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				return m.invoke(android, args);
		throw new NoSuchMethodException(name);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void webTaskTargetCreatesTheSessionAndItsPageIsAnswered() throws Exception {
		// These static fields outlive any one activity, so they are set to null before the screen
		// is built.
		setStatic(SelectTarget_Activity.class, "task_info", null);
		setStatic(ServerAsyncTask.class, "inviteLists", null);
		FindmeDataList me = storeAccount("alice", "pw1");
		me.setLastLatLng("51.5085,-0.1281");
		me.setAccuracy(20);
		Activity select = Robolectric.buildActivity(SelectTarget_Activity.class).setup().get();
		WebView map = (WebView) select.findViewById(R.id.showWV);
		assertEquals(HOST + "s/location_1.3.html", shadowOf(map).getLastLoadedUrl());
		// Tells the app the page has loaded; getLatlng then answers with the last position stored
		// for alice.
		page(map, "loadFinish");
		assertEquals("51.5085,-0.1281", page(map, "getLatlng"));

		// an empty search, and a search the page finds nothing for, each say so; no view holds the focus
		select.findViewById(R.id.btn_search).performClick();
		assertEquals(app.getString(R.string.searchEmpty), toast());
		((TextView) select.findViewById(R.id.et_input)).setText("London");
		select.findViewById(R.id.btn_search).performClick();
		assertEquals("javascript:codeAddress('London')", shadowOf(map).getLastLoadedUrl());
		page(map, "searchList", "");
		assertEquals(app.getString(R.string.no_search_add), toast());
		// Places are split on '@', and each place on '#' into name, address and "lat,lng", so this
		// string gives two rows.
		page(map, "searchList", "Tower of London#Tower Hill, London#51.508112,-0.075949"
				+ "@Trafalgar Square#Trafalgar Sq, London#51.508039,-0.128069");
		final ListView list = (ListView) select.findViewById(R.id.target_list);
		// the list hears of its new rows as they come
		assertEquals(2, list.getCount());
		// The adapter counts the rows at once, but their views appear only after layout, hence the
		// wait.
		waitFor(() -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The chosen row is sent back as lat,lng, then address, then name, the reverse of the
		// order in which searchList gave them.
		assertEquals("javascript:selectTarget('51.508039,-0.128069,Trafalgar Sq, London,Trafalgar Square')",
				shadowOf(map).getLastLoadedUrl());

		// the point set on the page opens the target dialog; a title, then OK
		page(map, "defineEvent", "somewhere");
		// A value that is not a coordinate pair gives this toast; the coordinates below open the
		// target dialog.
		assertEquals(app.getString(R.string.define_target_info), toast());
		page(map, "defineEvent", "51.508039,-0.128069");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog target = ShadowDialog.getLatestDialog();
		// The description joins the chosen place's name and address with a space.
		assertEquals("Trafalgar Square Trafalgar Sq, London", ((TextView) target.findViewById(R.id.tv_desc)).getText().toString());
		// the date and the time each have their dialog, titled for what it sets
		for (int[] row : new int[][] { { R.id.tv_date, R.string.set_date }, { R.id.tv_time, R.string.set_time } }) {
			target.findViewById(row[0]).performClick();
			Dialog picker = ShadowDialog.getLatestDialog();
			assertEquals(app.getString(row[1]), ((TextView) picker.findViewById(R.id.tv_dlg_title)).getText().toString());
			picker.findViewById(R.id.btn_cancle).performClick();
		}
		target.findViewById(R.id.tv_title).performClick();
		Dialog name = ShadowDialog.getLatestDialog();
		((TextView) name.findViewById(R.id.filename)).setText("Lunch");
		name.findViewById(R.id.btn_set_save).performClick();
		// OK creates the task on the server and opens the next screen.
		target.findViewById(R.id.btn_ok).performClick();

		Activity web = nextScreen();
		assertEquals(Wasthere_Activity.class, web.getClass());
		// The first task in alice's list on the server is taken as the one just created.
		Map<String, String> task = new Api().getTask(me.getUserId(), me.getUserPassword()).get(0);
		assertEquals("{\"Title\":\"Lunch\",\"Desc\":\"Trafalgar Square Trafalgar Sq, London\"}", task.get("task_info"));
		// The page's WebView is found as the first child of layout_main, not by an id.
		WebView shown = (WebView) ((ViewGroup) web.findViewById(R.id.layout_main)).getChildAt(0);
		assertEquals(HOST + "s/z?id=" + task.get("task_session_id"), shadowOf(shown).getLastLoadedUrl());
		assertEquals("YC_" + me.getUserId(), page(shown, "getCookieId"));
		assertEquals("alice", page(shown, "getAliasName"));
		// Unlike the map page, the task page's getLatlng appends the accuracy, 20, to the stored
		// position.
		assertEquals("51.5085,-0.1281,20", page(shown, "getLatlng"));

		// a link on the page to another site opens in the browser; one to the task's server here
		WebViewClient client = shadowOf(shown).getWebViewClient();
		// A URL off HOST is handed to the browser as an ACTION_VIEW intent, and the WebView keeps
		// its page.
		client.shouldOverrideUrlLoading(shown, "https://example.org/");
		assertEquals(HOST + "s/z?id=" + task.get("task_session_id"), shadowOf(shown).getLastLoadedUrl());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.org/", browser.getDataString());
		// A URL on HOST loads in the same WebView.
		client.shouldOverrideUrlLoading(shown, HOST + "s/about.html");
		assertEquals(HOST + "s/about.html", shadowOf(shown).getLastLoadedUrl());
	}

	@Test
	public void aPlaceTappedOnTheMapIsTheTarget() throws Exception {
		setStatic(SelectTarget_Activity.class, "task_info", null);
		setStatic(ServerAsyncTask.class, "inviteLists", null);
		FindmeDataList me = storeAccount("alice", "pw1");
		me.setLastLatLng("51.5085,-0.1281");
		Activity select = Robolectric.buildActivity(SelectTarget_Activity.class).setup().get();
		WebView map = (WebView) select.findViewById(R.id.showWV);
		page(map, "loadFinish");
		// a tap on the page's map, then Finish
		page(map, "locationEvent", "51.5033,-0.1196");
		select.findViewById(R.id.btn_finish).performClick();
		assertEquals(Wasthere_Activity.class, nextScreen().getClass());
		assertEquals("1", new Api().getTask(me.getUserId(), me.getUserPassword()).get(0).get("task_type"));
	}

	@Test
	public void theTaskPageWithNoSessionToShowClosesOnBack() throws Exception {
		// An empty url leaves the page with no session to show.
		Wasthere_Activity.url = "";
		ActivityController<Wasthere_Activity> page = Robolectric.buildActivity(Wasthere_Activity.class).setup();
		// a session ends meanwhile
		app.sendBroadcast(new Intent("com.welmera.yeexm.exit_web_view").putExtra("session_id", "s1").putExtra("alias", "Bob"));
		// The broadcast reaches its receiver only once the main looper runs, so the looper is
		// idled before back is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		page.get().onBackPressed();
		// Back asks first; the positive button finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
	}

	@Test
	public void aTargetSetWithNoPlaceChosenEndsTheWaitAsFailed() throws Exception {
		storeAccount("alice", "pw1").setLastLatLng("51.5085,-0.1281");
		Activity select = Robolectric.buildActivity(SelectTarget_Activity.class).setup().get();
		WebView map = (WebView) select.findViewById(R.id.showWV);
		page(map, "loadFinish");
		page(map, "defineEvent", "51.508039,-0.128069");
		// The dialogs are read from the activity's fields.
		Dialog target = (Dialog) field(select, "targetDialog");
		waitFor(() -> target.isShowing());
		// Skip with no search place chosen ends the wait with the webservice_fail toast and closes
		// the progress dialog.
		target.findViewById(R.id.btn_skip).performClick();
		waitFor(() -> app.getString(R.string.webservice_fail).equals(toast()));
		assertFalse(((Dialog) field(select, "progressDialog")).isShowing());
	}

	/** A web visitor's poll of an event's page: its hex sid, its position. */
	static String visit(String session, String sid) {
		return FindmeServices.getAllSessionJsonInfo(session + "#" + sid + "#51.5,-0.12,guest,0,30,1,4000#1", HOST);
	}

	@Test
	public void myEventsAreListedRefreshedExtendedAndEnded() throws Exception {
		// two events shared without an account, as the share of a location makes them
		String first = FindmeServices.loginService("51.5085,-0.1281", "0,FFFFDDDD");
		String second = FindmeServices.loginService("51.5085,-0.1281", "0,FFFFDDDD");
		visit(first, "a1");
		visit(second, "b1");
		visit(second, "b2");
		Activity events = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
		final ListView list = (ListView) events.findViewById(R.id.lvContact);
		waitFor(() -> list.getChildCount() == 2);
		// the newest first; member counts come with a refresh
		events.findViewById(R.id.ActionBar_refreshbutton).performClick();
		// Counts come from the visits above: the newer event had b1 and b2 and shows 2 in the top
		// row, and the older had a1 and shows 1.
		waitFor(() -> "2".equals(row(list, 0, R.id.tv_client)) && "1".equals(row(list, 1, R.id.tv_client)));

		// a later end date for the newest
		FindmeData newest = FindmeDataList.getFindmeDataForId(second);
		String day = endIn30Days(list.getChildAt(0), newest);
		// The event's start plus its valid time, formatted, must give the day picked.
		assertEquals(day, OtherUtil.getFormatDate(newest.getStartDate() + newest.getValidTimer()));
		waitFor(() -> day.equals(row(list, 0, R.id.tv_stopdate)));

		// ending the older one asks first, then removes it here and on the server
		list.getChildAt(1).findViewById(R.id.btn_end).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.info_rm_data), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
		ask.findViewById(R.id.btn_yes).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The ended event now answers with et 0, while the other still answers 1.
		assertTrue(visit(first, "a1").startsWith("{\"et\":0"));
		assertTrue(visit(second, "b1").startsWith("{\"et\":1"));
	}

	@Test
	public void aRowTheListReusesExtendsAndEndsTheEventItShows() throws Exception {
		List<String> ids = new ArrayList<String>();
		// Fifteen events are more than one screen of rows, so the list must reuse row views.
		for (int i = 0; i < 15; i++)
			ids.add(FindmeServices.loginService("51.5085,-0.1281", "0,FFFFDDDD"));
		Activity events = Robolectric.buildActivity(MyEventsActivity.class).setup().get();
		final ListView list = (ListView) events.findViewById(R.id.lvContact);
		waitFor(() -> list.getChildCount() > 0);
		assertTrue(list.getChildCount() < 15);
		// the oldest, at the bottom, shown in a row made for another
		scrollToEnd(list);
		FindmeData oldest = FindmeDataList.getFindmeDataForId(ids.get(0));
		// After scrolling, the last child shows the oldest event in a view that first held another
		// row, so the date tap must act on the event now bound to it.
		String day = endIn30Days(list.getChildAt(list.getChildCount() - 1), oldest);
		assertEquals(day, OtherUtil.getFormatDate(oldest.getStartDate() + oldest.getValidTimer()));

		// Scrolled again so that the last child is once more the oldest event's row before it is
		// ended.
		scrollToEnd(list);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_end).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		// Ending removed exactly one event, the oldest: ids.get(0) now answers et 0 and ids.get(1)
		// still answers 1.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertTrue(visit(ids.get(0), "a1").startsWith("{\"et\":0"));
		assertTrue(visit(ids.get(1), "b1").startsWith("{\"et\":1"));
	}

	/** A tap on the row's end date, a date 30 days after the event's start, OK: that day as the list shows it. */
	static String endIn30Days(View row, FindmeData event) {
		row.findViewById(R.id.tv_stopdate).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		Calendar until = Calendar.getInstance();
		until.setTimeInMillis(event.getStartDate());
		// Calendar adds 30 calendar days across month ends, so a start on 20 January gives 19
		// February; Calendar.MONTH is zero-based, as updateDate expects.
		until.add(Calendar.DAY_OF_MONTH, 30);
		((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH),
				until.get(Calendar.DAY_OF_MONTH));
		dates.findViewById(R.id.btn_ok).performClick();
		return OtherUtil.getFormatDate(until.getTimeInMillis());
	}

	/** A finger's scroll down the list to its last row, which the list fills with rows that scroll off. */
	static void scrollToEnd(ListView list) {
		// Starts from the top and scrolls a third of the list's height at a time, idling the
		// looper after each step so that layout and row reuse happen, until the last adapter
		// position is visible.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(list.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Text of a child row's view, or null while that row is not yet laid out, so waitFor can poll
	 * before the rows exist.
	 */
	static String row(ListView list, int row, int id) {
		return list.getChildCount() > row ? ((TextView) list.getChildAt(row).findViewById(id)).getText().toString() : null;
	}
}
