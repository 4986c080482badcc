/*
 * Drives the add-friend, search and send-request screens against StandInServer and checks both the
 * rows shown and the invites the server then holds. Each test stores alice as the logged-in
 * account and passes each screen's result back to the screen that started it.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;

import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AddFriendTest extends FriendsTestBase {

	/**
	 * Waits until the adapter holds exactly count items and the last one is laid out, so that row
	 * lookups by position find a view; with count 0 there is no last position to check.
	 */
	private static RecyclerView rows(Activity screen, int id, final int count) throws Exception {
		final RecyclerView rv = (RecyclerView) screen.findViewById(id);
		waitFor(() -> rv.getAdapter().getItemCount() == count
				&& (count == 0 || rv.findViewHolderForAdapterPosition(count - 1) != null));
		return rv;
	}

	private static void search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.id.et_search)).setText(word);
		search.findViewById(R.id.btn_go).performClick();
	}

	@Test
	public void recommendedUserIsAskedFromTheFriendList() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		friend(me, "bob");
		// Besides the friend bob, carol, who already asked alice, is not recommended either: only
		// frank and gina remain, as the two rows below show.
		api.invite(user("carol"), pwd("carol"), me.getUserId());
		user("frank");
		int gina = user("gina");

		UserlistActivity list = Robolectric.buildActivity(UserlistActivity.class).setup().get();
		list.findViewById(R.id.ActionBar_AddFriend).performClick();
		AddfriendActivity add = (AddfriendActivity) nextScreen();
		RecyclerView rv = rows(add, R.id.rv_recommend, 2);
		// A row reads the name, then the alias, then the button's text, in view-tree order.
		assertEquals("frank\nfrank\n" + add.getString(R.string.add) + "\n", texts(row(rv, 0)));
		row(rv, 1).findViewById(R.id.btn_add).performClick();
		// The toast comes after the server answers; the asked user then leaves the list, so two
		// rows become one.
		waitFor(() -> add.getString(R.string.show_send_invite_ok).equals(ShadowToast.getTextOfLatestToast()));
		rv = rows(add, R.id.rv_recommend, 1);
		assertTrue(asked(api.getInvite(gina, pwd("gina")), me.getUserId(), gina));

		// back on the list, the requests show the new one
		add.onBackPressed();
		// Backing out reports RESULT_OK; once that is handed to the list, it shows two requests,
		// with gina's first and the waiting text.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		RecyclerView requests = rows(list, R.id.rv_new_friends, 2);
		assertEquals("gina\ngina\n" + list.getString(R.string.friend_waiting) + "\n", texts(row(requests, 0)));
	}

	@Test
	public void searchFindsUsersByNameAndAsksOne() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		user("erin");
		int verena = user("verena");
		user("gina");

		AddfriendActivity add = Robolectric.buildActivity(AddfriendActivity.class).setup().get();
		rows(add, R.id.rv_recommend, 3);
		add.findViewById(R.id.ll_search).performClick();
		SearchActivity search = (SearchActivity) nextScreen();
		search(search, "er");
		// "er" is matched anywhere in a name, not only at the start: erin and verena match, and
		// gina does not.
		RecyclerView rv = rows(search, R.id.rv_searched, 2);
		assertEquals("erin\nerin\n" + add.getString(R.string.add) + "\n", texts(row(rv, 0)));
		assertEquals("verena\nverena\n" + add.getString(R.string.add) + "\n", texts(row(rv, 1)));
		row(rv, 1).findViewById(R.id.btn_add).performClick();
		// The ask has gone through once the search screen sets RESULT_OK; the row's button is then
		// disabled, so the same user cannot be asked twice.
		waitFor(() -> shadowOf(search).getResultCode() == Activity.RESULT_OK);
		assertTrue(asked(api.getInvite(verena, pwd("verena")), me.getUserId(), verena));
		assertFalse(row(rv, 1).findViewById(R.id.btn_add).isEnabled());

		// Enter on the keyboard searches too (its down and its up make one press)
		EditText field = (EditText) search.findViewById(R.id.et_search);
		field.setText("gina");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		rv = rows(search, R.id.rv_searched, 1);
		assertEquals("gina\ngina\n" + add.getString(R.string.add) + "\n", texts(row(rv, 0)));

		// back on the add-friend screen the recommendations no longer hold the one asked
		search.finish();
		shadowOf(add).receiveResult(search.getIntent(), Activity.RESULT_OK, null);
		// verena, who was asked from the search screen, drops out, so three recommendations become
		// two, and the add-friend screen passes RESULT_OK on to its own starter.
		rows(add, R.id.rv_recommend, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}

	@Test
	public void nobodyToRecommendOrFindShowsTheScreensMessages() throws Exception {
		storeAccount("alice", "pw1");
		AddfriendActivity add = Robolectric.buildActivity(AddfriendActivity.class).setup().get();
		// With no other users, the no-recommendation text shows and the spinner is gone.
		waitFor(() -> add.findViewById(R.id.tv_norecommend).isShown());
		assertFalse(add.findViewById(R.id.progress_wait).isShown());

		add.findViewById(R.id.ll_search).performClick();
		SearchActivity search = (SearchActivity) nextScreen();
		// an empty search asks nothing
		search(search, "   ");
		assertFalse(search.findViewById(R.id.progress_wait).isShown());
		assertFalse(search.findViewById(R.id.tv_noresult).isShown());
		// A word that matches no user shows the no-result text in place of the list.
		search(search, "zzz");
		waitFor(() -> search.findViewById(R.id.tv_noresult).isShown());
		assertFalse(search.findViewById(R.id.rv_searched).isShown());
	}

	/**
	 * Builds the extras as a one-element list whose element is itself a list holding one map of
	 * the user's id, name and alias, all as strings.
	 */
	private SendrequestActivity sendRequestTo(int id, String name, String alias) throws Exception {
		Map<String, String> user = new HashMap<String, String>();
		user.put("id", "" + id);
		user.put("name", name);
		user.put("alias", alias);
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(Collections.singletonList(user));
		Bundle extras = new Bundle();
		// The raw cast only gets the list past the Parcelable bound of putParcelableArrayList.
		extras.putParcelableArrayList("list", (ArrayList) list);
		return (SendrequestActivity) open(new Intent(app, SendrequestActivity.class).putExtras(extras));
	}

	@Test
	public void sendRequestAsksOnceThenSaysItWaits() throws Exception {
		final FindmeDataList me = storeAccount("alice", "pw1");
		final int harry = user("harry");

		final SendrequestActivity send = sendRequestTo(harry, "harry", "Harry");
		// The screen shows the alias, then the name, then the send button's text.
		assertEquals("Harry\nharry\n" + send.getString(R.string.home_send_request) + "\n", texts(send.findViewById(android.R.id.content)));
		send.findViewById(R.id.btn_send).performClick();
		// A wait dialog stays up while the request runs and is gone once the screen finishes.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> send.isFinishing());
		assertEquals(send.getString(R.string.show_send_invite_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(asked(api.getInvite(harry, pwd("harry")), me.getUserId(), harry));

		final SendrequestActivity again = sendRequestTo(harry, "harry", "Harry");
		again.findViewById(R.id.btn_send).performClick();
		// A second ask to the same user is refused with the already-waiting text, and the screen
		// still closes.
		waitFor(() -> again.isFinishing());
		assertEquals(send.getString(R.string.wait_verify_again), ShadowToast.getTextOfLatestToast());

		final SendrequestActivity nobody = sendRequestTo(999, "nobody", "Nobody");
		nobody.findViewById(R.id.btn_send).performClick();
		// For id 999 the send fails: the failure toast shows and the screen stays open for another
		// try.
		waitFor(() -> send.getString(R.string.wait_verify_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nobody.isFinishing());
	}
}
