/*
 * Checks what SplashActivity does at start. With no account it shows the intro pages and their
 * login and register buttons. A stored account is checked with the server, and a refused, unknown
 * or unreachable account leads to the login screen with the matching toast. Without a network it
 * offers settings or exit, and a retry once the network is back opens exactly one home screen. The
 * servers are probed at start, and a server that fails drops out of first place.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.multiserver.ServerInfo;
import com.welmera.yeexm.multiserver.ServerInfoList;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.StandInServer;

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
	public void storedAccountTheServerRefusesLeadsToLogin() throws Exception {
		FindmeDataList fdList = storeAccount("alice", "secret1");
		// The stored hash no longer matches the server's, so the server refuses the login as a
		// wrong password.
		fdList.setUserPassword(MD5Util.getStringMd5("changed elsewhere"));
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class, nextScreen().getClass());
		assertEquals(app.getString(R.string.user_pwdError), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.findViewById(R.id.rl_login).isShown());

		// an account the server doesn't know
		StandInServer.reset();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(LoginActivity.class, nextScreen().getClass());
		assertEquals(app.getString(R.string.user_nameError), ShadowToast.getTextOfLatestToast());

		// no answer from the server
		Api.ServerLink = "http://127.0.0.1:1/findme/";
		Activity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(LoginActivity.class, nextScreen().getClass());
		assertEquals(app.getString(R.string.register_network_error), ShadowToast.getTextOfLatestToast());
		assertTrue(third.isFinishing());
	}

	@Test
	public void retryOnceTheNetworkIsBackOpensOneHomeScreen() throws Exception {
		storeAccount("alice", "secret1");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the start sees no network; the connection is back before Retry is tapped.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(cm).setActiveNetworkInfo(online);
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// back from the network settings within two seconds
		ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
		// The settings screen is left at once, without a result.
		shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		final List<String> started = new ArrayList<String>();
		// Every screen started during the next four seconds is collected, so a second home screen
		// started late would also be caught.
		final long end = System.currentTimeMillis() + 4000;
		waitFor(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
				if (i.getComponent() != null)
					started.add(i.getComponent().getClassName());
			return System.currentTimeMillis() > end;
		});
		assertEquals(Collections.singletonList(MainActivityTest.class.getName()), started);
		// the servers are probed on Retry and on the return from the settings, once each
		int probes = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test"))
			if (item.msg.equals("start ServerTestAsyncThread..."))
				probes++;
		assertEquals(2, probes);
	}

	@Test
	public void theStartsProbeLeavesOutAServerThatFails() throws Exception {
		// The probe runs with China set, using the servers from "serverInfo_1.txt".
		FindmeDataList.getFindmeDataList().setChina(true);
		ServerInfoList servers = ServerInfoList.getServerInfoList("serverInfo_1.txt");
		String live = servers.infoList.get(0).getServerUrl();
		// A server on local port 1 is added after the working one; it can never answer.
		servers.addServerInfo(new ServerInfo("http://127.0.0.1:1/s/", 1));
		// last probed long ago
		java.lang.reflect.Field probed = ServerInfoList.class.getDeclaredField("lastUpdateTime");
		probed.setAccessible(true);
		probed.setLong(servers, 0L);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Both entries must have been probed before the order is checked.
		waitFor(() -> servers.infoList.get(1).getLinkTTL() != 15000 && servers.infoList.get(0).getLinkTTL() != 15000);
		// The server that answers stays first even though the failing one was probed too.
		assertEquals(live, ServerInfoList.getFistServer());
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
		// Choosing exit instead of settings finishes the splash screen.
		dialog.findViewById(R.id.md_negative).performClick();
		assertTrue(splash.isFinishing());
	}
}
