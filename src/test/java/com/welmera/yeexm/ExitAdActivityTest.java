/*
 * Runs the exit screen twice with different run counts and first-run times: on the first day it
 * shows an ad and ends the app, and later it shows a rating prompt.
 */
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

public class ExitAdActivityTest extends AppTestBase {

	@Test
	public void exitShowsAdOnFirstDayAndAsksForRatingOnceLater() throws Exception {
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		fdList.setFirstTimer(System.currentTimeMillis());
		MyApp.setAppRunNum(1);
		// the ad never fills: the screen closes and the app ends (kept here from ending the test run)
		final ActivityController<ExitAdActivity> ad = Robolectric.buildActivity(ExitAdActivity.class);
		// setup is inside triesToExit because the screen may exit during it; after that,
		// waitFor(() -> false) keeps the looper turning until the exit throws.
		assertTrue(triesToExit(() -> {
			ad.setup();
			waitFor(() -> false);
		}));
		assertTrue(ad.get().isFinishing());

		// run again, two days on: the rating prompt, which leads to the store
		fdList.setFirstTimer(System.currentTimeMillis() - 2 * MyApp.OneDayTimer);
		MyApp.setAppRunNum(2);
		ExitAdActivity exitScreen = Robolectric.buildActivity(ExitAdActivity.class).setup().get();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals(app.getString(R.string.txt_rate), ((TextView) rate.findViewById(R.id.tv_title)).getText().toString());
		// Yes opens this package's store page, closes the screen and sets the shown flag that
		// fdList.isShow() reads.
		rate.findViewById(R.id.btn_yes).performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.welmera.yeexm", store.getDataString());
		assertTrue(exitScreen.isFinishing());
		assertTrue(fdList.isShow());
	}
}
