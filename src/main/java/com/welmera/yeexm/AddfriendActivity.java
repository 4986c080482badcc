/*
 * Shows users recommended as friends for the signed-in user and opens a search screen when the
 * search row is tapped. On create, GetRecommendAsyncTask fetches the recommendations off the main
 * thread and stores them in the recommendUsers map, keyed by user id. It then posts a result code
 * to the handler, which switches the progress and empty views and calls loadAdapterData to copy
 * the map into the list the adapter shows. Tapping a user's add button runs AddFriendAsyncTask,
 * which removes that user from the list when the invite succeeds. RESULT_OK is set after a
 * successful invite here or after search returns RESULT_OK, so the calling screen can tell that
 * friends may have changed.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.ProgressBarCircularIndeterminate;
import com.welmera.yeexm.user.RecommendUserAdapter;
import com.welmera.yeexm.util.FindmeUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddfriendActivity extends MyActivity {
	
	private ActionBar actionBar;
	private Button actionBar_Back;
	private LinearLayout ll_search;
	private RecyclerView rv_recommend;
	private TextView tv_norecommend;
	private ProgressBarCircularIndeterminate progress_wait;
	// 存放推荐用户数据
	private SparseArray<FindmeUser> recommendUsers;
	// 存放recommendUsers数据
	private List<FindmeUser> recommendUsersList;
	private RecommendUserAdapter adapter;
	private GetRecommendAsyncTask task;
	
	/**
	 * Request code for SearchActivity; onActivityResult refreshes the list only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int EXIT = 1111;
	

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. It maps
	 * GetRecommendAsyncTask's codes to screen states: 0 shows the list, while -1 (request failed)
	 * and 2 (server returned no users) show the empty text. Codes without a case are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求成功,有推荐用户
			case 0:
				progress_wait.setVisibility(View.GONE);
				tv_norecommend.setVisibility(View.GONE);
				rv_recommend.setVisibility(View.VISIBLE);
				loadAdapterData();// 加载数据
				break;
			// 没有获取到数据
			case -1:
				progress_wait.setVisibility(View.GONE);
				tv_norecommend.setVisibility(View.VISIBLE);
				// Clearing the map before reloading empties the visible list, so users from an
				// earlier successful fetch do not stay on screen after a failed one.
				recommendUsers.clear();
				loadAdapterData();// 刷新数据
				break;
			// 网络无数据
			case 2:
				progress_wait.setVisibility(View.GONE);
				tv_norecommend.setVisibility(View.VISIBLE);
				recommendUsers.clear();
				loadAdapterData();// 刷新数据
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.e(getClass().getName(), getClass().getName());
		initActionBar();
		setContentView(R.layout.activity_addfriend);
		initView();
		initData();// 初始化数据

	}

	private void initView() {
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddfriendActivity.this, SearchActivity.class);
				// Started for a result so that onActivityResult can refresh the recommendations
				// when search reports a change.
				startActivityForResult(intent,EXIT);
			}
		});
		tv_norecommend = (TextView) this.findViewById(R.id.tv_norecommend);
		// Both the empty text and the progress bar start hidden; initData shows the progress bar
		// and the handler hides it again for every code it handles.
		tv_norecommend.setVisibility(View.GONE);
		progress_wait = (ProgressBarCircularIndeterminate) this.findViewById(R.id.progress_wait);
		progress_wait.setVisibility(View.GONE);
		// 推荐用户
		rv_recommend = (RecyclerView) this.findViewById(R.id.rv_recommend);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rv_recommend.setLayoutManager(llm);

		// This list is created once and afterwards only changed in place (cleared, refilled or
		// shrunk), and each change is followed by notifyDataSetChanged on the adapter built from
		// it.
		recommendUsersList = new ArrayList<FindmeUser>();
		adapter = new RecommendUserAdapter(recommendUsersList,this);
		adapter.setOnAddFriendButtonOnClickListener(new RecommendUserAdapter.OnAddFriendButtonOnClickListener() {

			@Override
			public void buttonClick(FindmeUser user) {
				// Each tap starts a new, separate task; it is not kept in the task field, so
				// onDestroy does not cancel it.
				AddFriendAsyncTask task = new AddFriendAsyncTask(user);
				task.execute();
			}
		});
		rv_recommend.setAdapter(adapter);

	}

	private void initActionBar() {
		actionBar = getActionBar();
		KitkatStyle.Translucent(this);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);

		TextView ActionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
		ActionBar_Title.setText(getString(R.string.friend_friend_add_friend_title));
		actionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
		actionBar_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// The map must exist before the task starts, because the handler clears it when nothing
		// was fetched; doInBackground replaces it with the users it fetched.
		if (recommendUsers == null) {
			recommendUsers = new SparseArray<FindmeUser>();
		}
		task = new GetRecommendAsyncTask();
		task.execute();// 执行任务
		// The fetch is started before the spinner is shown; its result still arrives through
		// onPostExecute on the main thread, after this method returns.
		if (progress_wait != null && progress_wait.getVisibility() == View.GONE) {
			progress_wait.setVisibility(View.VISIBLE);// 显示progressBar
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the task from initData is held in the field. A cancelled AsyncTask does not get
		// onPostExecute, so no message reaches the handler after destruction, and cancel(true)
		// also interrupts the worker thread.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			// If the task is already running, signal cancellation
			task.cancel(true);
		}
	}

	/**
	 * 请求推荐用户的异步任务
	 * 
	 */
	class GetRecommendAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private Api api = new Api();

		public GetRecommendAsyncTask() {
		}

		/**
		 * HANDLER_STATUS_OK = 0; HANDLER_STATUS_ERROR = -1;
		 * HANDLER_STATUS_NOUSERS = 2;
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// If the task was cancelled before the request, it returns 0, but onPostExecute is
			// skipped for cancelled tasks, so the code never reaches the handler.
			if (!isCancelled()) {
				List<Map<String, String>> lists = api.getRecommendFriend(
						fdList.getUserId(), fdList.getUserPassword());
				// A null list from getRecommendFriend, or cancellation during the call, yields -1,
				// which the handler treats as no data.
				if (lists != null && !isCancelled()) {

					// 如果没有数据
					if (lists.isEmpty()) {
						return 2;
					}

					// 有数据, filled apart and then put in place of the map the main thread reads
					SparseArray<FindmeUser> users = new SparseArray<FindmeUser>();
					// Each entry's id and headimage strings go through Integer.parseInt, so a
					// missing or non-numeric value throws. Example: {id=42, alias=a, name=b,
					// headimage=1} becomes FindmeUser(42, "b", "a", 0, "", true) at key 42, and a
					// later entry with id 42 replaces it.
					for (int i = 0; i < lists.size(); i++) {
						Map<String, String> aUser = lists.get(i);
						int user_id = Integer.parseInt(aUser.get("id"));
						String user_alias = aUser.get("alias");
						String user_name = aUser.get("name");
						boolean headimage = Integer.parseInt(aUser
								.get("headimage")) == 1;
						FindmeUser newUser = new FindmeUser(user_id,
								user_name, user_alias, 0, "", headimage);
						users.put(user_id, newUser);
					}
					// The map is filled on the worker thread and swapped in with one assignment.
					// loadAdapterData reads it only after onPostExecute has posted the code.
					recommendUsers = users;

					return 0;
				} else {
					return -1;
				}
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The code is routed through the handler so that all view changes for every result
			// happen in one switch.
			handler.sendEmptyMessage(result);
		}

	}

	/**
	 * 添加好友
	 * 
	 */
	class AddFriendAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private Api api = new Api();
		private FindmeUser fUser;

		public AddFriendAsyncTask(FindmeUser fd) {
			this.fUser = fd;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (fUser != null) {
				// fUser is null only if the adapter passed null; the task then returns null and
				// onPostExecute does nothing.
				int addUserId = fUser.getUserId();
				int status = api.invite(fdList.getUserId(),
						fdList.getUserPassword(), addUserId);
				Log.e("test", "状态" + status);
				if (status == 0) {
					Log.e("加好友", "请求发送成功");
				}

				Log.e("test", "add_friend_status:" + status);
				return status;
			} else
				return null;

		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != null) {
				// Status 0 or 1 counts as a sent invite: a toast is shown, entries with the
				// invited user's id are dropped and RESULT_OK is set. Any other non-null status
				// keeps the user listed but still refreshes the adapter.
				if (result == 0 || result == 1) {
					// 请求发送成功
					Toast.makeText(AddfriendActivity.this,
							getString(R.string.show_send_invite_ok),
							Toast.LENGTH_SHORT).show();
					// 删除用户
					if (recommendUsersList != null) {

						for (int i = 0; i < recommendUsersList.size(); i++) {
							FindmeUser findmeUser = recommendUsersList.get(i);
							if (findmeUser.getUserId() == fUser.getUserId()) {
								recommendUsersList.remove(i);

							}
						}
						//返回结果
						setResult(RESULT_OK);
					}
				}

				adapter.notifyDataSetChanged();

			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Rebuilds the displayed list from the map in SparseArray order, which is ascending by key.
	 * For example, keys 7 and 3 give the list [user 3, user 7]. It must run on the main thread
	 * because it notifies the adapter.
	 */
	private void loadAdapterData() {
		recommendUsersList.clear();
		for (int i = 0; i < recommendUsers.size(); i++) {
			FindmeUser user = recommendUsers.valueAt(i);
			recommendUsersList.add(user);
		}
		adapter.notifyDataSetChanged();
		Log.d("数据加载完毕", recommendUsers.size() + "数据");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("test", "" + resultCode);
		// Search returning RESULT_OK starts a fresh fetch and passes RESULT_OK on to this
		// activity's caller. The old map stays on screen until the new result arrives.
		if (requestCode == EXIT && resultCode == RESULT_OK) {
			// 刷新列表
			Log.e("refresh", "refreshRecommendList");
			GetRecommendAsyncTask task = new GetRecommendAsyncTask();
			task.execute();
			setResult(RESULT_OK);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
    public void finish() {
    	super.finish();
    	// Called after super.finish(), so the slide-out animation applies to every exit, including
    	// the back button.
    	overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
    }


	
}
