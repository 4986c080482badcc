/*
 * Tests the change-password screen reached from home through Settings. A good change logs out,
 * opens login, and closes Settings and home through their results. The forgot link mails a new
 * password. A wrong current password, a too-short new one and a server refusal each show a toast.
 * openFromHome returns the three screens in stack order, so a test can pass results back down.
 * checkIcon reads which drawable the current-password check shows.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ModifypwdActivityTest extends AccountTestBase {

	/** Settings opened from home, and its change-password row tapped: home, Settings, the screen. */
	private Activity[] openFromHome() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		home.findViewById(R.id.ActionBar_Setting).performClick();
		Activity settings = nextScreen();
		settings.findViewById(R.id.set06).performClick();
		// Index 2 is the password screen, 1 is Settings and 0 is home.
		return new Activity[] { home, settings, nextScreen() };
	}

	@Test
	public void changedPasswordClosesSettingsAndHomeAndLogsIn() throws Exception {
		storeAccount("alice", "secret1");
		Activity[] screens = openFromHome();
		Activity screen = screens[2];
		type(screen, R.id.CurrentPasswd, "secret1");
		screen.findViewById(R.id.CurrentPasswd).requestFocus();
		// Moving focus off CurrentPasswd checks the typed password; a match shows gou.
		screen.findViewById(R.id.NewPasswd).requestFocus();
		assertEquals(R.drawable.gou, checkIcon(screen));
		type(screen, R.id.NewPasswd, "secret2");
		screen.findViewById(R.id.btn_accept_modify).performClick();
		Activity login = nextScreen();
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(app.getString(R.string.modify_success), toast());
		assertFalse(FindmeDataList.getFindmeDataList().getisLogin());
		// Results go back one level at a time, from screen to Settings and then from Settings to
		// home, and each one finishes.
		returnResult(screen, screens[1]);
		assertTrue(screens[1].isFinishing());
		returnResult(screens[1], screens[0]);
		assertTrue(screens[0].isFinishing());

		// Login succeeds with the new password, so the change reached the server.
		logIn(login, "alice", "secret2");
		assertEquals(MainActivityTest.class, nextScreen().getClass());
	}

	@Test
	public void resetPasswordIsMailedAndLogsIn() throws Exception {
		storeAccount("alice", "secret1");
		Activity screen = openFromHome()[2];
		screen.findViewById(R.id.tv_forget_pwd).performClick();
		// Confirming the dialog makes the server mail a reset password, which mailedPassword reads
		// back.
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		assertEquals(app.getString(R.string.show_send_invite_ok), toast());

		// Logging out by hand lets LoginActivity take the mailed password.
		FindmeDataList.getFindmeDataList().setisLogin(false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "alice", mailedPassword());
		assertEquals(MainActivityTest.class, nextScreen().getClass());
	}

	@Test
	public void wrongCurrentOrShortNewPasswordIsRefused() throws Exception {
		storeAccount("alice", "secret1");
		Activity screen = openFromHome()[2];
		String refused = app.getString(R.string.modify_pwd_press_error);

		type(screen, R.id.CurrentPasswd, "secret9");
		screen.findViewById(R.id.CurrentPasswd).requestFocus();
		screen.findViewById(R.id.NewPasswd).requestFocus();
		// A wrong current password shows cha once focus moves.
		assertEquals(R.drawable.cha, checkIcon(screen));
		type(screen, R.id.NewPasswd, "secret2");
		screen.findViewById(R.id.btn_accept_modify).performClick();
		assertEquals(refused, toast());

		type(screen, R.id.CurrentPasswd, "secret1");
		// "short" has only 5 characters and is refused with the same toast as a wrong current
		// password.
		type(screen, R.id.NewPasswd, "short");
		screen.findViewById(R.id.btn_accept_modify).performClick();
		assertEquals(refused, toast());

		// changed meanwhile on another phone: the server refuses
		FindmeDataList me = FindmeDataList.getFindmeDataList();
		// The password is changed to secret3 through Api while the screen still holds secret1; the
		// call returns 0 here.
		assertEquals(0, new Api().modifyUser_Pwd(me.getUserId(), me.getUserPassword(), "secret3"));
		type(screen, R.id.NewPasswd, "secret2");
		screen.findViewById(R.id.btn_accept_modify).performClick();
		assertEquals(app.getString(R.string.modify_failed), toast());
		// A failed change keeps the session logged in.
		assertTrue(me.getisLogin());
	}

	private static int checkIcon(Activity screen) {
		// getCreatedFromResId gives the drawable's resource id, which is compared with the
		// R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(R.id.currentPassword_Check)).getDrawable()).getCreatedFromResId();
	}
}
