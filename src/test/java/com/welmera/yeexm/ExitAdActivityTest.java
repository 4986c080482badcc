package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welmera.yeexm.util.FindmeDataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

public class ExitAdActivityTest extends AppTestBase {

	@Test
	public void exitShowsAdOnFirstDayAndAsksForRatingOnceLater() throws Exception {
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		fdList.setFirstTimer(System.currentTimeMillis());
		MyApp.setAppRunNum(1);
		// the ad never fills: the screen closes and the app ends (kept here from ending the test run)
		final int[] exit = {-1};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		ActivityController<ExitAdActivity> ad = Robolectric.buildActivity(ExitAdActivity.class);
		try {
			ad.setup();
			waitFor(() -> exit[0] != -1);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(ad.get().isFinishing());

		// run again, two days on: the rating prompt, which leads to the store
		fdList.setFirstTimer(System.currentTimeMillis() - 2 * MyApp.OneDayTimer);
		MyApp.setAppRunNum(2);
		ExitAdActivity exitScreen = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals(app.getString(R.string.txt_rate), ((TextView) rate.findViewById(R.id.tv_title)).getText().toString());
		rate.findViewById(R.id.btn_yes).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.welmera.yeexm", store.getDataString());
		assertTrue(exitScreen.isFinishing());
		assertTrue(fdList.isShow());
	}
}
