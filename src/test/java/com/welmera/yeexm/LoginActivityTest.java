/*
 * Runs the login screen against the test server, both from the intro pages and opened directly. A
 * good login stores the account, downloads its avatar and opens home. Bad input, a refused
 * password and an unreachable server each show their own toast and leave no one logged in. logIn,
 * type, toast, nextScreen and returnResult come from AccountTestBase.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class LoginActivityTest extends AccountTestBase {

	@Test
	public void loginFromIntroPagesFetchesAvatarAndOpensHome() throws Exception {
		int id = register("alice", "secret1");
		File picture = new File(MyApp.strParentFolder, "me.jpg");
		byte[] head = {1, 2, 3, 4, 5};
		Files.write(picture.toPath(), head);
		// The avatar is uploaded beforehand with the password's MD5, so login has one to fetch;
		// the same five bytes must come back.
		assertEquals(0, new Api().sendHeadImage(id, MD5Util.getStringMd5("secret1"), picture));

		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.findViewById(R.id.rl_login).isShown());
		splash.findViewById(R.id.not_Login_Login).performClick();
		Activity login = nextScreen();
		logIn(login, "alice", "secret1");
		assertEquals(MainActivityTest.class, nextScreen().getClass());
		// After home opens, the login's result goes back to the splash screen, which then
		// finishes.
		returnResult(login, splash);
		assertTrue(splash.isFinishing());

		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		assertTrue(fdList.getisLogin());
		assertEquals(id, fdList.getUserId());
		// The avatar is saved under img, named by the user id.
		assertArrayEquals(head, Files.readAllBytes(new File(MyApp.strParentFolder + "/img/" + id).toPath()));
	}

	@Test
	public void loginShowsWhyItFails() throws Exception {
		register("alice", "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		String badInput = app.getString(R.string.login_input_true_name_or_pwd);

		// too short: no call
		type(login, R.id.login_username, "alice");
		// A 4-character password is refused on the phone, so the toast comes without a server
		// call.
		type(login, R.id.login_userpassword, "secr");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(badInput, toast());

		// the server refuses the password
		logIn(login, "alice", "secret9");
		assertEquals(badInput, toast());

		// the server can't be reached
		Api.ServerLink = "http://127.0.0.1:1/findme/";
		logIn(login, "alice", "secret1");
		assertEquals(app.getString(R.string.splash_NoNetworkNotificationContent), toast());
		assertFalse(FindmeDataList.getFindmeDataList().getisLogin());
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}
}
