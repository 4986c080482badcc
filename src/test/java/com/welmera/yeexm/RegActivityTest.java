/*
 * Exercises RegActivity. One test registers a new account from the intro pages and checks the
 * login that is stored and the home screen that opens. The other checks that each invalid, taken
 * or unsent entry puts its message in the right place. After every tap the steps answer the region
 * question and wait, because the result appears only after the server call completes.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegActivityTest extends AccountTestBase {

	@Test
	public void registerFromIntroPagesLogsInAndOpensHome() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.findViewById(R.id.rl_login).isShown());
		splash.findViewById(R.id.not_Login_register).performClick();
		Activity reg = nextScreen();
		type(reg, R.id.login_username, "alice");
		type(reg, R.id.login_userpassword, "secret1");
		type(reg, R.id.register_email, "alice@example.com");
		reg.findViewById(R.id.btn_register).performClick();
		answerRegion();
		assertEquals(MainActivityTest.class, nextScreen().getClass());
		// Handing the registration screen's result back to the splash screen is what makes the
		// splash finish.
		returnResult(reg, splash);
		assertTrue(splash.isFinishing());

		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		assertTrue(fdList.getisLogin());
		// The stored password is the MD5 hash of the typed password, and the server accepts that
		// same hash at login.
		assertEquals(MD5Util.getStringMd5("secret1"), fdList.getUserPassword());
		assertEquals(fdList.getUserId(), Integer.parseInt(
				new Api().login("alice", MD5Util.getStringMd5("secret1"), "dev", true).get(0).get("user_id")));
	}

	@Test
	public void registerShowsWhatIsWrong() throws Exception {
		// Creating "alice" first makes the name and, later, the e-mail address count as already
		// taken.
		register("alice", "secret1");
		Intent fromSplash = new Intent(app, RegActivity.class).putExtra("activity", SplashActivity.class.getName());
		Activity reg = Robolectric.buildActivity(RegActivity.class, fromSplash).setup().get();
		TextView nameError = (TextView) reg.findViewById(R.id.tv_user_name_error);
		TextView pwdError = (TextView) reg.findViewById(R.id.tv_user_pwd_error);
		TextView emailError = (TextView) reg.findViewById(R.id.tv_user_email_error);

		// Each of the three fields is checked on its own: "bob" is too short for a name, "12345"
		// too short for a password, and "bob@" is not a valid address.
		register(reg, "bob", "12345", "bob@");
		assertEquals(app.getString(R.string.register_user_name_to_short), nameError.getText().toString());
		assertEquals(app.getString(R.string.register_user_pwd_to_short), pwdError.getText().toString());
		assertEquals(app.getString(R.string.register_user_email_invalid), emailError.getText().toString());

		// The password is now long enough, so only the underscore in the name is refused. An empty
		// e-mail address raises no error.
		register(reg, "bob_1", "secret2", "");
		assertEquals(app.getString(R.string.register_user_name_invalid), nameError.getText().toString());

		// taken on the server
		register(reg, "alice", "secret2", "");
		waitFor(() -> app.getString(R.string.register_user_name_exist).equals(nameError.getText().toString()));
		register(reg, "bobby", "secret2", "alice@example.com");
		waitFor(() -> app.getString(R.string.register_user_email_exist).equals(emailError.getText().toString()));

		// Nothing listens on port 1 of localhost, so the request fails and a network-error toast
		// is shown instead of a login.
		Api.ServerLink = "http://127.0.0.1:1/findme/";
		register(reg, "bobby", "secret2", "");
		assertEquals(app.getString(R.string.register_network_error), toast());
		assertTrue(!FindmeDataList.getFindmeDataList().getisLogin() && !reg.isFinishing());
	}

	/**
	 * Fills all three fields, including an empty e-mail, before each click, so an earlier
	 * attempt's text never carries over.
	 */
	private static void register(Activity reg, String name, String pwd, String email) {
		type(reg, R.id.login_username, name);
		type(reg, R.id.login_userpassword, pwd);
		type(reg, R.id.register_email, email);
		reg.findViewById(R.id.btn_register).performClick();
		answerRegion();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
