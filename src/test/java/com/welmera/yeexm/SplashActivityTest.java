package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void firstStartShowsIntroPagesWithLoginAndRegister() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> splash.findViewById(R.id.rl_login).isShown());
		assertEquals(3, ((ViewPager) splash.findViewById(R.id.vp_view)).getAdapter().getCount());
		splash.findViewById(R.id.not_Login_Login).performClick();
		assertEquals(LoginActivity.class, nextScreen().getClass());
		splash.findViewById(R.id.not_Login_register).performClick();
		assertEquals(RegActivity.class, nextScreen().getClass());
	}

	@Test
	public void storedAccountLogsInToHome() throws Exception {
		storeAccount("alice", "secret1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainActivityTest.class, nextScreen().getClass());
	}

	@Test
	public void offlineStartAsksForNetworkAndExits() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.splash_NoNetworkNotificationTitle),
				((TextView) dialog.findViewById(R.id.md_title)).getText().toString());
		dialog.findViewById(R.id.md_negative).performClick();
		assertTrue(splash.isFinishing());
	}
}
