/*
 * Shows the user's tasks in two lists built from the inherited fdList. An adapter sets
 * waitOpreteTask and then posts ACCEPT_TASK, REJECT_TASK or END_TASK to handler, which starts a
 * TasklistActivityAsyncTask with that task. The codes the async task posts back either re-read
 * fdList through loadTasks or show a toast. onCreate and the refresh button start the same async
 * task with no task given, to fetch the list from the server.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.layout.TaskAdapter;
import com.welmera.yeexm.layout.WaitTaskAdapter;
import com.welmera.yeexm.multiserver.TasklistActivityAsyncTask;
import com.welmera.yeexm.util.FindmeOnlineTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tasks: invitations waiting for an answer (WaitTaskAdapter) above the others
 * (TaskAdapter). The adapters put the task in waitOpreteTask and post their code to the handler,
 * which runs it through TasklistActivityAsyncTask and shows its outcome.
 */
public class TasklistActivity extends MyActivity {

	/**
	 * Static and shared: it holds the task of the most recent request, which the handler reads
	 * when that request arrives.
	 */
	public static FindmeOnlineTask waitOpreteTask;

	/**
	 * The adapters are given these same list objects, so loadTasks refills them in place rather
	 * than replacing them.
	 */
	private List<FindmeOnlineTask> waitTasks = new ArrayList<FindmeOnlineTask>();
	private List<FindmeOnlineTask> tasks = new ArrayList<FindmeOnlineTask>();
	private WaitTaskAdapter waitTaskAdapter;
	private TaskAdapter taskAdapter;
	private TextView tv_empty;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WaitTaskAdapter.ACCEPT_TASK:
			case WaitTaskAdapter.REJECT_TASK:
			case TaskAdapter.END_TASK:
				// msg.what is passed on as the operation the async task performs.
				new TasklistActivityAsyncTask(handler, fdList, TasklistActivity.this, waitOpreteTask)
						.execute(msg.what);
				break;
			case TasklistActivityAsyncTask.TASK_GET_SUCCESS:
			case TasklistActivityAsyncTask.TASK_EMPTY:
			case WaitTaskAdapter.ACCEPT_OK:
			case WaitTaskAdapter.REJECT_OK:
			case TaskAdapter.END_TASK_OK:
				// The success, empty and done codes all re-read fdList, so whatever the async task
				// stored there shows up in both lists.
				loadTasks();
				break;
			case WaitTaskAdapter.ACCEPT_OR_REJECT_FAIL:
				Toast.makeText(TasklistActivity.this, R.string.accept_failed, Toast.LENGTH_SHORT).show();
				break;
			case TasklistActivityAsyncTask.REFRESH_TASK_FAIL:
			case TaskAdapter.END_TASK_FAIL:
				Toast.makeText(TasklistActivity.this, R.string.webservice_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tasklist);
		initActionBar();
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		waitTaskAdapter = new WaitTaskAdapter(waitTasks, handler, this);
		taskAdapter = new TaskAdapter(tasks, handler, this);
		((ListView) findViewById(R.id.lv_waittask)).setAdapter(waitTaskAdapter);
		((ListView) findViewById(R.id.lv_task)).setAdapter(taskAdapter);
		// Stored tasks are shown at once; the server request below updates them when it posts
		// back.
		loadTasks();
		new TasklistActivityAsyncTask(handler, fdList, this, null)
				.execute(TasklistActivityAsyncTask.AUTO_REFRESH_TASK);
	}

	/** Splits the stored tasks into those waiting for an answer and the others. */
	private void loadTasks() {
		waitTasks.clear();
		tasks.clear();
		List<FindmeOnlineTask> all = fdList.getUserTask();
		// A null list from getUserTask counts as no tasks.
		for (int i = 0; all != null && i < all.size(); i++) {
			FindmeOnlineTask task = all.get(i);
			if (task.getUserTaskStatus() == FindmeOnlineTask.USER_TASK_STATUS_WAIT) {
				waitTasks.add(task);
			} else {
				tasks.add(task);
			}
		}
		waitTaskAdapter.notifyDataSetChanged();
		taskAdapter.notifyDataSetChanged();
		// The empty notice shows only when both lists are empty.
		tv_empty.setVisibility(waitTasks.isEmpty() && tasks.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void initActionBar() {
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_refresh);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((TextView) findViewById(R.id.ActionBar_Title)).setText(getString(R.string.task_list_title));
		((Button) findViewById(R.id.ActionBar_Back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.ActionBar_refreshbutton)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No task is passed, since a refresh operates on none.
				new TasklistActivityAsyncTask(handler, fdList, TasklistActivity.this, null)
						.execute(TasklistActivityAsyncTask.MANUAL_REFRESH_TASK);
			}
		});
	}
}
