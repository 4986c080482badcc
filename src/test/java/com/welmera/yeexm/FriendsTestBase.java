/*
 * Shared setup for the friend screen tests. It makes other users' accounts, requests, friendships
 * and avatars on the server through one Api instance. It also gives shortcuts to a list row and to
 * a pull. Other users' passwords follow the name-pw pattern, so pwd(name) can rebuild the hashed
 * password any api call needs without storing it.
 */
package com.welmera.yeexm;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.After;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** What the friend screens' tests share: other phones' accounts and a few ways to reach the views. */
public abstract class FriendsTestBase extends AppTestBase {

	/**
	 * One Api per test instance, used for every server call that the helpers and the tests make.
	 */
	protected final Api api = new Api();

	/** The home screen's location timer outlives the screen: it asks nothing once no home is active. */
	@After
	public void leaveHome() {
		MainActivityTest.isActive = false;
	}

	protected static String pwd(String name) {
		// The MD5 of name plus -pw: the same password that user() registers, in the hashed form
		// the api calls take.
		return MD5Util.getStringMd5(name + "-pw");
	}

	/** Another phone's account (password name-pw). */
	protected static int user(String name) {
		return register(name, name + "-pw");
	}

	/** Another phone's account that asked me and that I accepted. */
	protected int friend(FindmeDataList me, String name) {
		int id = user(name);
		api.invite(id, pwd(name), me.getUserId());
		api.acceptFriend(me.getUserId(), me.getUserPassword(), id);
		return id;
	}

	/** Gives the account an avatar, as its phone does. */
	protected void avatar(int id, String name) throws Exception {
		File f = File.createTempFile("head", ".png");
		FileOutputStream out = new FileOutputStream(f);
		// A blank 8 by 8 PNG is enough for the server to store and serve back.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		// The stream is closed before the upload, so the whole file is written.
		out.close();
		api.sendHeadImage(id, pwd(name), f);
	}

	/** Whether the server's list of requests holds one from sender to receiver. */
	protected static boolean asked(List<Map<String, String>> invites, int sender, int receiver) {
		for (Map<String, String> m : invites)
			if (m.get("sender_user_id").equals("" + sender) && m.get("receiver_user_id").equals("" + receiver))
				return true;
		return false;
	}

	/** The row shown for a position of a list. */
	protected static View row(RecyclerView list, int position) {
		// Works only for positions already laid out, so callers wait for that first.
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** A pull on the list: the layout calls its refresh listener as it does at the end of the pull. */
	protected static void pull(SwipeRefreshLayout layout) throws Exception {
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) field(layout, SwipeRefreshLayout.class, "mListener")).onRefresh();
	}
}
