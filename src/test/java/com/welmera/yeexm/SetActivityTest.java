package com.welmera.yeexm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.yeexm.multiserver.ServerInfoList;
import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;

public class SetActivityTest extends AccountTestBase {

	@Test
	public void logoutClosesSettingsAndShowsIntroPages() throws Exception {
		storeAccount("alice", "secret1");
		ActivityController<SetActivity> controller = Robolectric.buildActivity(SetActivity.class).setup();
		SetActivity set = controller.get();
		set.findViewById(R.id.ll_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		// Android destroys the finished screen; it leaves nothing registered
		controller.pause().stop().destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers())
			assertFalse("left registered", receiver.intentFilter.hasAction(MyActivity.OPEN_FLOAT_WINDOW));
		assertFalse(FindmeDataList.getFindmeDataList().getisLogin());

		final Activity splash = nextScreen();
		assertEquals(SplashActivity.class, splash.getClass());
		waitFor(() -> splash.findViewById(R.id.rl_login).isShown());
	}

	@Test
	public void tenTapsOnTitleChooseMapAndServerThenRestart() throws Exception {
		Activity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		TextView title = (TextView) set.findViewById(R.id.ActionBar_Title);
		// Nine taps must start nothing; the tenth opens the configuration screen.
		for (int i = 0; i < 9; i++)
			title.performClick();
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
		title.performClick();
		Activity config = nextScreen();
		assertEquals(ServerConfigActivity.class, config.getClass());

		ListView maps = (ListView) config.findViewById(R.id.map_list);
		// a second tap on the new choice keeps the restart it needs
		for (int i = 0; i < 2; i++)
			maps.performItemClick(maps.getAdapter().getView(2, null, maps), 2, 2);
		ListView servers = (ListView) config.findViewById(R.id.server_list);
		// The first server of "serverInfo_1.txt" is read before row 1 of the server list is
		// tapped, and that server must then come first.
		String server = ServerInfoList.getServerInfoList("serverInfo_1.txt").infoList.get(0).getServerUrl();
		servers.performItemClick(servers.getAdapter().getView(1, null, servers), 1, 1);
		assertTrue(MyApp.getInstance().isMapDebug() && MyApp.getInstance().isDebugGoogleMap());
		assertFalse(FindmeDataList.getFindmeDataList().isChina());
		assertEquals(server, ServerInfoList.getFistServer());
		assertTrue(FindmeDataList.getFindmeDataList().isServerMode());

		config.findViewById(R.id.login_reback_btn).performClick();
		final AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(restart.isShowing());
		assertTrue(triesToExit(() -> {
			restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
	}

	@Test
	public void updateIsOfferedDownloadedAndInstalled() throws Exception {
		// The file bytes count up and wrap every 256, so a download that is cut short or reordered
		// fails the comparison.
		byte[] apk = new byte[5000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		StandInServer.addUpdate("2.0", "yeexm-2.0.apk", apk);
		// The update check is reset so that this new screen offers the update.
		setStatic(MyActivity.class, "isCheckedUpdate", false);
		Robolectric.buildActivity(SetActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.Version_update),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_title)).getText().toString());

		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		final File file = new File(MyApp.strParentFolder, "yeexm-2.0.apk");
		// the download runs until the app has started the installer and exits
		assertTrue(triesToExit(() -> waitFor(() -> false)));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer must be given the downloaded file's path.
		assertEquals(file.getPath(), install.getData().getPath());
	}
}
