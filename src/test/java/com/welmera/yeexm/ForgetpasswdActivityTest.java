/*
 * Checks the forgot-password screen against StandInServer: a good address gets a mailed password
 * that then logs in, while each bad input, or a server that cannot be reached, gives its toast and
 * sends no mail.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmera.yeexm.connserver.Api;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

public class ForgetpasswdActivityTest extends AccountTestBase {

	@Test
	public void forgottenPasswordIsMailedAndLogsIn() throws Exception {
		register("alice", "secret1");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_password).performClick();
		Activity forget = nextScreen();
		type(forget, R.id.forgetpwd_username_email, "alice@example.com");
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		// backing out of the wait ends the login screen's work, of which there is none; the mail still goes
		ShadowDialog.getLatestDialog().onBackPressed();
		assertEquals(app.getString(R.string.show_send_invite_ok), toast());
		assertTrue(forget.isFinishing());

		logIn(login, "alice", mailedPassword());
		assertEquals(MainActivityTest.class, nextScreen().getClass());
	}

	@Test
	public void forgetShowsWhyItFails() throws Exception {
		register("alice", "secret1");
		Activity forget = Robolectric.buildActivity(ForgetpasswdActivity.class).setup().get();
		String badInput = app.getString(R.string.forgetpassword_input_true_name_or_email);

		// A part of the name gets the same toast as a name that does not exist.
		type(forget, R.id.forgetpwd_username_email, "ali");
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		assertEquals(badInput, toast());

		// no such user on the server
		type(forget, R.id.forgetpwd_username_email, "nobody");
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		assertEquals(badInput, toast());

		// No StandInServer listens at port 1, so the request fails and the screen stays open.
		Api.ServerLink = "http://127.0.0.1:1/findme/";
		type(forget, R.id.forgetpwd_username_email, "alice");
		forget.findViewById(R.id.btn_forgetpwd).performClick();
		assertEquals(app.getString(R.string.show_send_invite_failed), toast());
		assertFalse(forget.isFinishing());
		// The empty list shows that the earlier refusals sent no mail either.
		assertTrue(StandInServer.passwordMails().isEmpty());
	}
}
