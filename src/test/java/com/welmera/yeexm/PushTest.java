/*
 * Drives the app's push handling from end to end. Each test fakes a Getui or GCM broadcast
 * carrying a JSON message built by message(), lets the main looper run, then checks the pop-up,
 * notification, started screen or server state that results. What onTop last set decides which
 * path a message takes, so every test calls it before sending anything. The statics cleared in
 * signIn keep a user held from an earlier test out of the next one. popUp and started wait for
 * results that arrive after background work. tapNotification requires exactly one notification at
 * a time, so each background step cancels what it tapped before the next message.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.welmera.yeexm.push.PushMessageHandler;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends FriendsTestBase {

	/**
	 * The signed-in account. Tests read its friends, requests and login flag after a message is
	 * handled to see what changed.
	 */
	private FindmeDataList me;

	@Before
	public void signIn() throws Exception {
		setStatic(PushMessageHandler.class, "tmpTaskUser", null);
		setStatic(PushMessageHandler.class, "tmpInviteUser", null);
		// Logins carry the device id, so registrationReachesTheServer reads need_update_push_id
		// for this same "dev-alice".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-alice");
		me = storeAccount("alice", "pw1");
	}

	/** What the phone shows on top: one of the app's screens, or another app. */
	private void onTop(boolean app) {
		// One running task is reported. Its top activity is either a class of the app or a
		// launcher component, depending on the flag.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = app ? new ComponentName(this.app, MainActivityTest.class) : new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) this.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	/**
	 * Pairs up the varargs as key, value, key, value into one ordered map and sends that map as
	 * the only user of a MessageJson of the given type. For example, message(1, "id", "5", "name",
	 * "carol") yields a single user {id=5, name=carol}. An odd count of strings throws
	 * ArrayIndexOutOfBoundsException at keysAndValues[i + 1].
	 */
	private static String message(int type, String... keysAndValues) {
		Map<String, String> user = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			user.put(keysAndValues[i], keysAndValues[i + 1]);
		return new Gson().toJson(new PushMessageHandler.MessageJson(type, Collections.singletonList(user)));
	}

	/** The Getui SDK's broadcast to the app: action 10001 with the payload bytes, or 10002 with the client id. */
	private void getui(int action, String key, Object value) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action.yeexm").putExtra("action", action);
		// The value's type picks the extra: the client id goes as a String, the payload as bytes.
		// Any other type fails the cast to byte[].
		if (value instanceof String)
			intent.putExtra(key, (String) value);
		else
			intent.putExtra(key, (byte[]) value);
		app.sendBroadcast(intent);
		// Running the main looper lets the receiver, and whatever it posted, finish before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void getui(String message) throws Exception {
		// The payload is the JSON encoded in the platform default charset.
		getui(10001, "payload", message.getBytes());
	}

	private void gcm(String message) throws Exception {
		gcm("com.google.android.c2dm.intent.RECEIVE", "push", message);
	}

	/** Google's broadcast, which GCM's receiver hands on to the app's GCMIntentService. */
	private void gcm(String action, String key, String value) throws Exception {
		// The category must match the app's package for GCM's receiver to take the broadcast. The
		// receiver only starts a service; it does not handle the message itself.
		app.sendBroadcast(new Intent(action).addCategory("com.welmera.yeexm").putExtra(key, value));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Skips any other started services until GCMIntentService's intent. If none was started,
		// getNextStartedService returns null and the loop throws NullPointerException.
		do
			service = shadowOf(app).getNextStartedService();
		while (!service.getComponent().getClassName().equals(GCMIntentService.class.getName()));
		// Robolectric does not run started services, so the captured intent is handled here on the
		// test thread. The idle that follows runs whatever the service posted.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pop-up with this title, once it shows. */
	private Dialog popUp(int title) throws Exception {
		// The title resource is resolved once so it can be compared with each dialog's md_title
		// text. A dialog counts only while it is still showing, and the last match in the list
		// wins.
		final String text = app.getString(title);
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d.isShowing() && d.findViewById(R.id.md_title) != null
						&& text.equals(((TextView) d.findViewById(R.id.md_title)).getText().toString()))
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen that the app starts next. */
	private Intent started() throws Exception {
		final Intent[] started = new Intent[1];
		// Each call takes one started intent off the queue, so successive calls return screens in
		// the order they were started.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.md_message)).getText().toString();
	}

	@Test
	public void registrationReachesTheServer() throws Exception {
		// Before any push id reaches the server, login reports "yes" for this device.
		assertEquals("yes", api.login("alice", me.getUserPassword(), "dev-alice", true).get(0).get("need_update_push_id"));
		// The Getui client id alone must be enough to turn the flag to "no".
		getui(10002, "clientid", "getui-client-1");
		waitFor(() -> "no".equals(api.login("alice", me.getUserPassword(), "dev-alice", true).get(0).get("need_update_push_id")));

		// A new device id makes the GCM registration below the only source of a push id for
		// "dev-alice-2".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-alice-2");
		gcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "gcm-reg-1");
		assertTrue(GCMRegistrar.isRegistered(app));
		waitFor(() -> "no".equals(api.login("alice", me.getUserPassword(), "dev-alice-2", true).get(0).get("need_update_push_id")));
	}

	@Test
	public void inFrontEachMessageShowsItsPopUpWhoseButtonsWork() throws Exception {
		// bob is already a friend, carol has a pending request to alice, and erin is only an
		// account. bob's task lists alice as a member.
		int bob = friend(me, "bob");
		int carol = user("carol");
		int erin = user("erin");
		api.invite(carol, pwd("carol"), me.getUserId());
		Map<String, String> task = api.createTask(bob, pwd("bob"), Collections.singletonList(me.getUserId()), true,
				"0,FFFFDDDD", "dev-bob", HOST, 1, "at the gate").get(0);
		// With the app in front, every message below is shown as a pop-up instead of a
		// notification.
		onTop(true);
		Robolectric.buildActivity(MainActivityTest.class).setup();
		// the home screen's own recommendation first
		waitFor(() -> me.getRequestInfos() != null && ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_recommend_negative).performClick();

		// a friend request (Getui): accept
		getui(message(1, "id", "" + carol, "name", "carol", "alias", "Carol"));
		Dialog pop = popUp(R.string.float_window_title_new_friend_request);
		// The pop-up text is the sender's alias in quotes followed by the resource text.
		assertEquals("\"Carol\"" + app.getString(R.string.float_window_content_new_friend_request), message(pop));
		pop.findViewById(R.id.md_positive).performClick();
		waitFor(() -> "You and carol(Carol) are now friends".equals(ShadowToast.getTextOfLatestToast()));
		// Two friends: bob and the newly accepted carol.
		assertEquals(2, api.getFriendList(me.getUserId(), me.getUserPassword()).size());
		assertTrue(me.getFriends().containsKey(carol));
		// Accepting also removes carol from the pending requests.
		assertTrue(me.getRequestInfos().isEmpty());

		// my request was accepted (GCM): OK
		gcm(message(3, "id", "" + erin, "name", "erin", "alias", "Erin"));
		pop = popUp(R.string.float_window_title_new_friend_request_accept);
		assertEquals("\"Erin\"" + app.getString(R.string.float_window_content_new_friend_request_accept), message(pop));
		pop.findViewById(R.id.md_positive).performClick();
		assertFalse(pop.isShowing());

		// a task invitation: accept opens the task
		String invitation = message(2, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", task.get("task_session_id"),
				"server", task.get("task_server"), "info", "at the gate", "mode", "1");
		getui(invitation);
		pop = popUp(R.string.float_window_title_new_task);
		assertEquals("\"Bob\" invites you to share locations", message(pop));
		pop.findViewById(R.id.md_positive).performClick();
		// Accepting must reach the server, which then reports the task's user_task_status as "1".
		waitFor(() -> "1".equals(api.getTask(me.getUserId(), me.getUserPassword()).get(0).get("user_task_status")));
		Intent open = started();
		assertEquals(Wasthere_Activitytest.class.getName(), open.getComponent().getClassName());
		assertEquals(task.get("task_session_id"), open.getStringExtra("sessionid"));
		// another invitation: decline
		Map<String, String> second = api.createTask(bob, pwd("bob"), Collections.singletonList(me.getUserId()), true,
				"0,FFFFDDDD", "dev-bob", HOST, 1, null).get(0);
		// The first invitation's JSON is reused with only the session id swapped for the second
		// task's.
		gcm(invitation.replace(task.get("task_session_id"), second.get("task_session_id")));
		popUp(R.string.float_window_title_new_task).findViewById(R.id.md_negative).performClick();
		// Declining removes the second task from the server, leaving only the accepted one.
		waitFor(() -> api.getTask(me.getUserId(), me.getUserPassword()).size() == 1);

		// someone joined my location share: join it
		getui(message(8, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", "s1", "server", HOST));
		pop = popUp(R.string.float_window_title_location_share);
		assertEquals("\"Bob\" joined your location share", message(pop));
		pop.findViewById(R.id.md_positive).performClick();
		open = started();
		assertEquals(Wasthere_Activity.class.getName(), open.getComponent().getClassName());
		// The shared page's address is the server followed by "s/z?id=" and the session id, so s1
		// gives HOST + "s/z?id=s1".
		assertEquals(HOST + "s/z?id=s1", open.getStringExtra("long_url"));

		// someone declined my location share: got it
		getui(message(10, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", "s1", "server", HOST));
		pop = popUp(R.string.float_window_title_location_share);
		assertEquals("\"Bob\" declined your location share", message(pop));
		pop.findViewById(R.id.md_positive).performClick();
		assertFalse(pop.isShowing());

		// a task ended: the task screens are told
		getui(message(9, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", "s1"));
		// Type 9 shows nothing; only the most recent broadcast is checked for the exit action and
		// session id.
		List<Intent> told = shadowOf(app).getBroadcastIntents();
		assertEquals(PushMessageHandler.EXIT_WEB_VIEW, told.get(told.size() - 1).getAction());
		assertEquals("s1", told.get(told.size() - 1).getStringExtra("session_id"));

		// logged in on another phone: OK leads to the login
		getui(message(4, "id", "0", "name", "dev-other", "alias", "" + me.getUserId()));
		popUp(R.string.float_window_force_logout_title).findViewById(R.id.md_positive).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(me.getisLogin());
	}

	/** The one notification shown, tapped (which takes it away): the screen it opens. */
	private Intent tapNotification(int title, String text) throws Exception {
		// Fails unless exactly one notification is shown. Its title must equal the resource, and
		// its text need only start with the given text.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals(app.getString(title), shadowOf(shown.get(0)).getContentTitle().toString());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith(text));
		shown.get(0).contentIntent.send();
		// Only id 0 is cancelled. A notification posted under any other id would stay and fail the
		// next size check.
		manager.cancel(0);
		return started();
	}

	private Intent tapNotification(String text) throws Exception {
		// Most messages use the friend-request screen's title; only the forced logout uses its own
		// title.
		return tapNotification(R.string.title_activity_friendrequest, text);
	}

	@Test
	public void inTheBackgroundEachMessageNotifiesAndItsTapOpensTheScreen() throws Exception {
		int bob = friend(me, "bob");
		int carol = user("carol");
		api.invite(carol, pwd("carol"), me.getUserId());
		Map<String, String> task = api.createTask(bob, pwd("bob"), Collections.singletonList(me.getUserId()), true,
				"0,FFFFDDDD", "dev-bob", HOST, 1, null).get(0);
		// With another app in front, every message below becomes a notification instead of a
		// pop-up.
		onTop(false);

		// a friend request: the home screen opens with its pop-up
		getui(message(1, "id", "" + carol, "name", "carol", "alias", "Carol"));
		// The home screen is built from the tapped notification's intent, so its pop-up must come
		// from that intent.
		ActivityController<?> home = Robolectric.buildActivity(MainActivityTest.class,
				tapNotification("Carol wants to be your friend")).setup();
		popUp(R.string.float_window_title_new_friend_request).findViewById(R.id.md_positive).performClick();
		waitFor(() -> me.getFriends() != null && me.getFriends().containsKey(carol));
		// Destroying the screen makes the next tap build a fresh home screen rather than reuse
		// this one.
		home.pause().stop().destroy();

		// a task invitation (GCM): the home screen opens with its pop-up
		gcm(message(2, "id", "" + bob, "name", "bob", "alias", "Bob",
				"session_id", task.get("task_session_id"), "server", task.get("task_server"), "info", "", "mode", "1"));
		home = Robolectric.buildActivity(MainActivityTest.class, tapNotification("Bob invites you to share locations")).setup();
		popUp(R.string.float_window_title_new_task).findViewById(R.id.md_negative).performClick();
		waitFor(() -> api.getTask(me.getUserId(), me.getUserPassword()).isEmpty());
		home.pause().stop().destroy();

		// my request was accepted: the home screen
		getui(message(3, "id", "" + bob, "name", "bob", "alias", "Bob"));
		// The notification text has no quotes around the alias, unlike the pop-up.
		String accepted = "Bob" + app.getString(R.string.float_window_content_new_friend_request_accept);
		assertEquals(MainActivityTest.class.getName(), tapNotification(accepted).getComponent().getClassName());

		// someone joined my location share: the task screen
		getui(message(8, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", "s1", "server", HOST));
		assertEquals(Wasthere_Activity.class.getName(),
				tapNotification("Bob joined your location share").getComponent().getClassName());
		// and another share of mine: its tap opens that one
		getui(message(8, "id", "" + bob, "name", "bob", "alias", "Bob", "session_id", "s2", "server", HOST));
		assertEquals(HOST + "s/z?id=s2", tapNotification("Bob joined your location share").getStringExtra("long_url"));

		// logged in on another phone: logged out here, the tap opens the login
		gcm(message(4, "id", "0", "name", "dev-other", "alias", "" + me.getUserId()));
		assertFalse(me.getisLogin());
		// The logout text contains "xxxx" where a value is filled in, so only the part before it
		// is compared.
		String text = app.getString(R.string.float_window_force_logout_content);
		assertEquals(LoginActivity.class.getName(), tapNotification(R.string.float_window_force_logout_title,
				text.substring(0, text.indexOf("xxxx"))).getComponent().getClassName());

		// GCM drops what comes while logged out
		gcm(message(1, "id", "" + carol, "name", "carol", "alias", "Carol"));
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void deletedFriendAndDeclinedRequestLeaveTheOpenFriendList() throws Exception {
		// bob and carol are friends, and alice has asked dave, so the list starts with two friends
		// and one request.
		int bob = friend(me, "bob");
		friend(me, "carol");
		int dave = user("dave");
		api.invite(me.getUserId(), me.getUserPassword(), dave);
		onTop(true);
		UserlistActivity list = Robolectric.buildActivity(UserlistActivity.class).setup().get();
		// Pulling to refresh loads both lists from the server before the pushes arrive.
		pull((SwipeRefreshLayout) list.findViewById(R.id.srl_refresh_friends));
		final RecyclerView friends = (RecyclerView) list.findViewById(R.id.rv_friends);
		final RecyclerView requests = (RecyclerView) list.findViewById(R.id.rv_new_friends);
		waitFor(() -> friends.getAdapter().getItemCount() == 2 && requests.getAdapter().getItemCount() == 1);

		// The server change comes first; the push then only tells the open list to drop bob.
		api.deleteFriend(bob, pwd("bob"), me.getUserId());
		getui(message(7, "id", "" + bob, "name", "bob", "alias", "Bob"));
		waitFor(() -> friends.getAdapter().getItemCount() == 1);
		assertFalse(me.getFriends().containsKey(bob));

		api.rejectFriend(dave, pwd("dave"), me.getUserId());
		gcm(message(5, "id", "" + dave, "name", "dave", "alias", "Dave"));
		waitFor(() -> requests.getAdapter().getItemCount() == 0);
	}
}
