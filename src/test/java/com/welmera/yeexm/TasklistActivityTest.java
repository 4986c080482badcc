/*
 * Runs the task list screen against the test server: three accounts each invite alice, the
 * screen's waiting list shows the three invitations, and the test accepts one, declines one,
 * accepts the third and then ends both accepted tasks. Each step waits for the list rows to change
 * and then checks alice's status through Api.getTask, so both the screen and the server are
 * checked. storeAccount, register, waitFor and HOST come from AppTestBase.
 */
package com.welmera.yeexm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeOnlineTask;
import com.welmera.yeexm.util.FindmeTaskResolve;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TasklistActivityTest extends AppTestBase {

	private final Api api = new Api();
	private FindmeDataList me;

	@Test
	public void invitationsAreAcceptedRejectedAndEnded() throws Exception {
		me = storeAccount("alice", "pw1");
		// Each sender creates one task with alice as its only invitee, giving the MD5 of the
		// password it registered with.
		for (String name : new String[] { "bob", "carol", "dave" })
			api.createTask(register(name, name + "-pw"), MD5Util.getStringMd5(name + "-pw"),
					Collections.singletonList(me.getUserId()), false, "0,FFFFDDDD", "dev-" + name, HOST, 1, null);
		// as the home screen has synced them
		final List<FindmeOnlineTask> synced = FindmeTaskResolve.listToTasks(api.getTask(me.getUserId(), me.getUserPassword()));
		me.setUserTaskList(synced);

		TasklistActivity screen = Robolectric.buildActivity(TasklistActivity.class).setup().get();
		final ListView waiting = (ListView) screen.findViewById(R.id.lv_waittask);
		final ListView tasks = (ListView) screen.findViewById(R.id.lv_task);
		// the screen's own refresh replaces the tasks that its rows were first made for
		waitFor(() -> me.getUserTask() != synced && waiting.getChildCount() == 3);

		// Rows are always taken from the top; the sender's name is read before the tap because the
		// row leaves the list afterwards.
		String accepted = tapRow(waiting, R.id.btn_positive);
		waitFor(() -> waiting.getChildCount() == 2 && tasks.getChildCount() == 1);
		assertEquals("1", status(accepted));
		String declined = tapRow(waiting, R.id.btn_negative);
		waitFor(() -> waiting.getChildCount() == 1);
		String third = tapRow(waiting, R.id.btn_positive);
		waitFor(() -> waiting.getChildCount() == 0 && tasks.getChildCount() == 2);
		assertEquals("1", status(third));
		// A declined task drops out of alice's list on the server, so status finds no match and
		// gives null.
		assertEquals(null, status(declined));

		// ending asks first
		tasks.getChildAt(0).findViewById(R.id.btn_negative).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		waitFor(() -> tasks.getChildCount() == 1);
		tasks.getChildAt(0).findViewById(R.id.btn_negative).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.md_positive).performClick();
		waitFor(() -> tasks.getChildCount() == 0);
		assertTrue(screen.findViewById(R.id.tv_empty).isShown());
		assertEquals(0, api.getTask(me.getUserId(), me.getUserPassword()).size());
	}

	/** Taps the button in the list's first row, as it is shown, and gives whose task the row shows. */
	private static String tapRow(ListView list, int button) {
		View row = list.getChildAt(0);
		String from = ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString();
		row.findViewById(button).performClick();
		return from;
	}

	/** My status in the task of the row's sender, on the server; null once it is not in my list. */
	private String status(String row) {
		for (Map<String, String> task : api.getTask(me.getUserId(), me.getUserPassword()))
			if (row.endsWith(task.get("task_create_user_alias")))
				return task.get("user_task_status");
		return null;
	}
}
