/*
 * Shared steps for the account screens' tests, which drive the screens through their views and
 * read back what StandInServer recorded.
 */
package com.welmera.yeexm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.StandInServer;

/** What the account screens' tests share: typing, the map region question, toasts, results. */
abstract class AccountTestBase extends AppTestBase {

	/**
	 * Throws ClassCastException if the id is not an EditText.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the account into the login screen and logs in. */
	static void logIn(Activity login, String name, String password) {
		type(login, R.id.login_username, name);
		type(login, R.id.login_userpassword, password);
		login.findViewById(R.id.btn_login).performClick();
		// This must come after the click, because it answers whatever alert dialog is latest, so
		// the region question has to be showing by then.
		answerRegion();
	}

	/** The new password in the latest mail of the server. */
	static String mailedPassword() {
		List<String> mails = StandInServer.passwordMails();
		// Takes the last mail, and an empty list makes get(-1) throw; the password is everything
		// after the last colon.
		String mail = mails.get(mails.size() - 1);
		return mail.substring(mail.lastIndexOf(':') + 1);
	}

	/** Login and Register ask for the map region while no location fix has come: "other". */
	static void answerRegion() {
		AlertDialog region = ShadowAlertDialog.getLatestAlertDialog();
		region.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the next toast and gives its text. */
	static String toast() throws Exception {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		// Clearing it makes the next call wait for a new toast instead of returning this one
		// again.
		ShadowToast.reset();
		return text;
	}

	/** Hands the finished screen's result to the screen that started it, as Android does. */
	static void returnResult(Activity finished, Activity starter) {
		// The finished screen's own intent is passed as the request the starter had sent.
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
