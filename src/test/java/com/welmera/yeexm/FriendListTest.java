/*
 * Drives the friend list screen (UserlistActivity) against the test server through the inherited
 * api field. Friendships, remarks and requests are set on the server first. The test then opens,
 * pulls or taps the screen and checks each row by its text and icons. friendRows waits until the
 * adapter holds the expected count and the last row is laid out, because row() reads view holders
 * that exist only after layout. openAndPull, or the first test, must set the list field before
 * friendRows runs. onServer reads the server's own friend list to confirm that each change reached
 * it.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class FriendListTest extends FriendsTestBase {

	/**
	 * Set by openAndPull, or by the first test from the screen opened off home; friendRows reads
	 * its views.
	 */
	private UserlistActivity list;

	private RecyclerView friendRows(int count) throws Exception {
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_friends);
		// The wait needs both exactly count items and a bound holder at count - 1. With count 0
		// only the item count matters, since there is no last row to wait for.
		waitFor(() -> rv.getAdapter().getItemCount() == count
				&& (count == 0 || rv.findViewHolderForAdapterPosition(count - 1) != null));
		return rv;
	}

	/** Opens the friend list as on a first open, and pulls it: its friends come from the server. */
	private RecyclerView openAndPull(int count) throws Exception {
		// setup() runs the lifecycle up to resume, so the refresh layout is attached before pull()
		// calls its listener.
		list = Robolectric.buildActivity(UserlistActivity.class).setup().get();
		pull((SwipeRefreshLayout) list.findViewById(R.id.srl_refresh_friends));
		return friendRows(count);
	}

	/** A finger held on the view, then lifted. */
	private static void longPress(View view) {
		// Both events share one down time, so the view sees a single gesture. The looper is moved
		// past the long-press timeout plus 100 ms, so the long-click callback posted on
		// ACTION_DOWN runs before the finger lifts.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs whatever the up event posted, such as the dialog that the long press opened.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the map's id string against the int by turning the int into a string. Returns null
	 * once the server no longer lists that friend, which the deletion waits rely on.
	 */
	private Map<String, String> onServer(FindmeDataList me, int friend) {
		for (Map<String, String> m : api.getFriendList(me.getUserId(), me.getUserPassword()))
			if (m.get("id").equals("" + friend))
				return m;
		return null;
	}

	@Test
	public void homeOpensFriendListWhichRefreshes() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		int bob = friend(me, "bob");
		int carol = friend(me, "carol");
		api.setRemarks(me.getUserId(), me.getUserPassword(), bob, "Bobby");
		api.setFriendStatus(me.getUserId(), me.getUserPassword(), carol, 1);

		// Home must have synced friends before its button is tapped, so the list can show both
		// rows without a pull.
		MainActivityTest home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		waitFor(() -> me.getFriends() != null);
		home.findViewById(R.id.ActionBar_UserList).performClick();
		list = (UserlistActivity) nextScreen();
		RecyclerView rv = friendRows(2);
		// Each row reads remark, then name. Bob's remark Bobby comes first; carol has no remark
		// and shows her name twice. Carol's status 1 shows the private icon.
		assertEquals("Bobby\nbob\n", texts(row(rv, 0)));
		assertFalse(row(rv, 0).findViewById(R.id.iv_private).isShown());
		assertEquals("carol\ncarol\n", texts(row(rv, 1)));
		assertTrue(row(rv, 1).findViewById(R.id.iv_private).isShown());

		// Dave is added on the server only, so only the pull can bring him in. He lands at
		// position 2, after bob and carol.
		friend(me, "dave");
		pull((SwipeRefreshLayout) list.findViewById(R.id.srl_refresh_friends));
		rv = friendRows(3);
		assertEquals("dave\ndave\n", texts(row(rv, 2)));
	}

	@Test
	public void requestsAreAcceptedDeletedAndResent() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		final int carol = user("carol");
		final int dave = user("dave");
		int erin = user("erin");
		avatar(carol, "carol");
		// The three requests are created in this order, so their send times rise from carol to
		// erin.
		api.invite(carol, pwd("carol"), me.getUserId());
		api.invite(me.getUserId(), me.getUserPassword(), dave);
		api.invite(erin, pwd("erin"), me.getUserId());

		ActivityController<UserlistActivity> screen = Robolectric.buildActivity(UserlistActivity.class).setup();
		list = screen.get();
		// a tap on the tab, where the window shows it
		View tab = list.findViewById(R.id.rl_new);
		// After the tap, the pager must be on page 1, which shows the tap switched tabs.
		tapInWindow(tab, tab.getWidth() / 2f, tab.getHeight() / 2f);
		final RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv_new_friends);
		waitFor(() -> rv.getAdapter().getItemCount() == 3 && rv.findViewHolderForAdapterPosition(2) != null);
		assertEquals(1, ((ViewPager) list.findViewById(R.id.viewPager)).getCurrentItem());
		// newest first: erin's, mine to dave, carol's
		String asks = list.getString(R.string.receiver_wait);
		// Erin's incoming row shows name, the waiting text and an accept button. Row 1 is my own
		// request to dave, so it shows the wait label and no accept button.
		assertEquals("erin\n" + asks + "\n" + list.getString(R.string.home_accept) + "\n", texts(row(rv, 0)));
		assertTrue(row(rv, 1).findViewById(R.id.tv_wait).isShown());
		assertFalse(row(rv, 1).findViewById(R.id.btn_positive).isShown());
		// each row has the other side's avatar
		final File carolsAvatar = new File(MyApp.strParentFolder + "/img/" + carol);
		waitFor(() -> carolsAvatar.isFile());

		// Accepts carol's request at position 2. The wait holds until the adapter has dropped to 2
		// and the server lists carol as a friend.
		row(rv, 2).findViewById(R.id.btn_positive).performClick();
		waitFor(() -> rv.getAdapter().getItemCount() == 2 && onServer(me, carol) != null);
		assertEquals(list.getString(R.string.add_friend_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(me.getFriends().containsKey(carol));

		// Row 0 is now erin's request; the long press opens a confirm dialog whose positive button
		// deletes it.
		row(rv, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		// deleted on the server; the list's fetch after it then finds no server: the row stays gone
		for (long end = System.currentTimeMillis() + 20000; api.getInvite(me.getUserId(), me.getUserPassword()).size() > 1; Thread.sleep(10))
			assertTrue(System.currentTimeMillis() < end);
		// Points Api.ServerLink at an unreachable server for the list's refetch. HOST is put back
		// right after, so the later api calls reach the server again.
		Api.ServerLink = "http://127.0.0.1:1/findme/";
		waitFor(() -> list.findViewById(R.id.ll_norequest).isShown());
		Api.ServerLink = HOST + "findme/";
		// The failed fetch leaves the one remaining row, dave's, in the adapter.
		assertEquals(1, rv.getAdapter().getItemCount());

		// Reads create_time from dave's copy of the request as a long. The 2 ms sleep lets a
		// resend carry a strictly larger time, which the wait below uses as proof that it reached
		// the server.
		final long sent = Long.parseLong(api.getInvite(dave, pwd("dave")).get(0).get("create_time"));
		Thread.sleep(2);
		row(rv, 0).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_resend).performClick();
		waitFor(() -> Long.parseLong(api.getInvite(dave, pwd("dave")).get(0).get("create_time")) > sent);
		row(rv, 0).performLongClick();
		// Deleting my own request must empty both the adapter and dave's incoming list on the
		// server.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delete).performClick();
		waitFor(() -> rv.getAdapter().getItemCount() == 0);
		assertTrue(list.findViewById(R.id.ll_norequest).isShown());
		assertEquals(0, api.getInvite(dave, pwd("dave")).size());
		// coming back to the screen keeps them gone
		screen.pause().stop().restart().start().resume();
		frames(list, 100);
		assertEquals(0, rv.getAdapter().getItemCount());
	}

	@Test
	public void friendMenuSetsRemarkPrivacyAndDeletes() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		int bob = friend(me, "bob");
		final int carol = friend(me, "carol");
		final RecyclerView rv = openAndPull(2);

		// a remark longer than 20 characters is cut by the field
		longPress(row(rv, 0));
		// Lets the long-click dialog appear. A hidden ll_invite shows that a long press opens the
		// menu without picking the row.
		frames(list, 300);
		assertFalse(list.findViewById(R.id.ll_invite).isShown());
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_setremarks).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_modify_email)).setText("Rob+Ann & 100% tennis club");
		remark.findViewById(R.id.md_positive).performClick();
		waitFor(() -> texts(row(rv, 0)).startsWith("Rob+Ann & 100% tenni\n"));
		assertEquals("Rob+Ann & 100% tenni", onServer(me, bob).get("remarks"));

		row(rv, 0).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Before the change, the menu offers to make bob a private friend; the click must store
		// status 1 on the server.
		assertEquals(list.getString(R.string.set_as_private_friend),
				((TextView) menu.findViewById(R.id.tv_setstatus)).getText().toString());
		menu.findViewById(R.id.ll_setstatus).performClick();
		waitFor(() -> row(rv, 0).findViewById(R.id.iv_private).isShown());
		assertEquals("1", onServer(me, bob).get("status"));

		// Deleting carol takes two dialogs: the menu, then a confirmation.
		row(rv, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_delfriend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		waitFor(() -> rv.getAdapter().getItemCount() == 1 && onServer(me, carol) == null);
		// Bob's row moves to position 0, showing the cut remark first and his name second.
		assertEquals("Rob+Ann & 100% tenni\nbob\n", texts(row(rv, 0)));
		assertFalse(me.getFriends().containsKey(carol));
	}

	@Test
	public void pickedFriendsStayPickedOnRedrawAndGoToANewTask() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		int bob = friend(me, "bob");
		int carol = friend(me, "carol");
		final RecyclerView rv = openAndPull(2);
		final View bar = list.findViewById(R.id.ll_invite);

		// A short click picks a row instead of opening a menu; once two rows are picked the invite
		// bar shows.
		row(rv, 0).performClick();
		row(rv, 1).performClick();
		frames(list, 300);
		assertTrue(bar.isShown());
		// The broadcast redraws the rows, and both pick marks must survive it.
		list.sendBroadcast(new Intent(UserlistActivity.REFRESH_USER_LIST));
		frames(list, 100);
		assertTrue(row(rv, 0).findViewById(R.id.iv_isselected).isShown());
		assertTrue(row(rv, 1).findViewById(R.id.iv_isselected).isShown());

		// back first drops the pick
		list.onBackPressed();
		frames(list, 300);
		assertFalse(bar.isShown());
		assertFalse(list.isFinishing());
		assertFalse(row(rv, 0).findViewById(R.id.iv_isselected).isShown());

		// The rows are picked in reverse, 1 then 0, yet the extra holds bob then carol, so the
		// order follows the rows, not the clicks.
		row(rv, 1).performClick();
		row(rv, 0).performClick();
		frames(list, 300);
		bar.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_resend).performClick();
		// The bar's dialog starts the task screen with the picked ids as an integer list extra,
		// then finishes this screen.
		Intent task = shadowOf(app).getNextStartedActivity();
		assertEquals(Wasthere_Activitytest.class.getName(), task.getComponent().getClassName());
		List<Integer> invited = task.getIntegerArrayListExtra("invitelist");
		assertEquals(Arrays.asList(bob, carol), invited);
		assertTrue(list.isFinishing());
	}
}
