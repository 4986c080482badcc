/*
 * Opens each listed screen with alice signed in and checks that its content view starts no higher
 * than the bottom of the system action bar. The window position of the content's first child, plus
 * its top padding, must reach at least the action bar container's bottom edge; the failure message
 * names the screen.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreenLayoutTest extends FriendsTestBase {

	/** The screens that make the status bar translucent keep their content below the action bar. */
	@Test
	public void contentStartsBelowTheActionBar() throws Exception {
		storeAccount("alice", "pw1");
		Class<?>[] screens = { UserlistActivity.class, AddfriendActivity.class, SearchActivity.class,
				MainActivityTest.class, SetActivity.class, FeedbackActivity.class, ModifypwdActivity.class,
				SelectTarget_Activity.class };
		for (Class<?> cls : screens) {
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) cls).setup().get();
			View decor = screen.getWindow().getDecorView();
			// The action bar container is looked up by name in the "android" package, because the
			// app has no id of its own for it.
			View bar = decor.findViewById(decor.getResources().getIdentifier("action_bar_container", "id", "android"));
			View root = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			int[] at = new int[2];
			root.getLocationInWindow(at);
			assertTrue(cls.getSimpleName(), bar.isShown() && at[1] + root.getPaddingTop() >= bar.getBottom());
		}
	}
}
