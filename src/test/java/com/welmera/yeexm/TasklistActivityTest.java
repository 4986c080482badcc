package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class TasklistActivityTest extends AppTestBase {

	@Test
	public void invitationsAreAcceptedRejectedAndEnded() throws Exception {
		FindmeDataList me = storeAccount("alice", "pw1");
		int bob = register("bob", "pw2");
		int carol = register("carol", "pw3");
		Api api = new Api();
		api.createTask(bob, MD5Util.getStringMd5("pw2"), Collections.singletonList(me.getUserId()), false,
				"0,FFFFDDDD", "dev-bob", HOST, 1, null);
		api.createTask(carol, MD5Util.getStringMd5("pw3"), Collections.singletonList(me.getUserId()), false,
				"0,FFFFDDDD", "dev-carol", HOST, 1, null);

		TasklistActivity screen = Robolectric.buildActivity(TasklistActivity.class).setup().get();
		final ListView waiting = (ListView) screen.findViewById(R.id.lv_waittask);
		final ListView tasks = (ListView) screen.findViewById(R.id.lv_task);
		waitFor(() -> waiting.getAdapter().getCount() == 2);

		waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.btn_positive).performClick();
		waitFor(() -> waiting.getAdapter().getCount() == 1 && tasks.getAdapter().getCount() == 1);
		waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.btn_negative).performClick();
		waitFor(() -> waiting.getAdapter().getCount() == 0);

		// ending asks first
		tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.btn_negative).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		waitFor(() -> tasks.getAdapter().getCount() == 0);
		assertTrue(screen.findViewById(R.id.tv_empty).isShown());
		assertEquals(0, api.getTask(me.getUserId(), me.getUserPassword()).size());
	}
}
