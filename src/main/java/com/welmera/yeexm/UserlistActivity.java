/*
 * Shows the signed-in user's friends and friend requests as two swipeable pages, filling each
 * page's adapter from maps held in fdList and refreshing those maps from the server through Api
 * calls. Each server call runs in an AsyncTask: the network call happens in doInBackground, and
 * maps and views are updated in onPostExecute or through a Handler on the main thread. initData
 * rebuilds both pages from the cached maps, and it downloads the requests when none are cached.
 * Selecting friends slides up an invite bar whose dialog starts another activity with the chosen
 * user ids. Three broadcast receivers, registered in onCreate and unregistered in onDestroy, let
 * other code ask this screen to reload.
 */
package com.welmera.yeexm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.NewTaskDialog;
import com.welmera.yeexm.layout.RequestListDialog;
import com.welmera.yeexm.layout.UserLongPressDialog;
import com.welmera.yeexm.map.MyViewPager;
import com.welmera.yeexm.user.FriendUserAdapter;
import com.welmera.yeexm.user.RequestUserAdapter;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.FindmeUserRequest;
import com.welmera.yeexm.util.FindmeWebsite;
import com.welmera.yeexm.util.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UserlistActivity extends MyActivity
{
	/**
	 * Broadcast action that makes this screen download the friend list again. REFRESH_USER_LIST
	 * only rebuilds the page from fdList, and REFRESH_REQUEST_LIST downloads the requests again.
	 */
	public static final String DOWNLOAD_USER_LIST = "DOWNLOAD_USER_LIST";
	public static final String REFRESH_USER_LIST = "REFRESH_USER_LIST";
	public static final String REFRESH_REQUEST_LIST = "REFRESH_REQUEST_LIST";
	/**
	 * Request code for SelectLocationActivity; a RESULT_OK answer under this code finishes this
	 * screen as well.
	 */
	public static final int OPEN_SELECT_LOCATION_ACTIVITY = 32535;

	private Button actionBar_Back;
	private Button actionBar_AddFriend;

	/**
	 * Built once in selectInviteMode and reused; its button listeners read the inviteList field
	 * when clicked, so they always see the latest selection.
	 */
	private NewTaskDialog dialog;

	// 刷新请求列表
	private BroadcastReceiver refreshRequestBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("刷新请求列表", "刷新");
			// Goes to the server rather than the cache; requestHandler rebuilds the request page
			// once the answer arrives.
			new GetInviteListAsyncTask().execute();
		}
	};

	// 刷新好友列表
	private BroadcastReceiver refreshUserBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("刷新好友列表", "刷新");
			// Rebuilds from fdList only. It makes no network call unless fdList holds no requests.
			initData();
		}
	};

	// 下载好友列表
	private BroadcastReceiver downloadUserBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.e("下载好友列表", "下载");
			// On success the task replaces fdList's friend map and then calls initData, so the
			// page shows the downloaded list.
			new RefreshFriendAsyncTask().execute();
		}
	};
	private UserLongPressDialog userDialog;

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initActionBar and initView look up their views by id.
		setContentView(R.layout.activity_userlist);

		// A missing "invite" extra counts as false, which keeps the new-request dot hidden.
		newInvite = getIntent().getBooleanExtra("invite", false);
		Log.e("new Invite", newInvite + "");

		initActionBar();
		initView();
		// Must follow initView, which assigns view_circle; called earlier, newNotification would
		// hit a null view.
		newNotification();

		// 注册广播接收，刷新请求列表
		IntentFilter refreshRequestFilter = new IntentFilter();
		refreshRequestFilter.addAction(REFRESH_REQUEST_LIST);
		// Each receiver registered here is unregistered in onDestroy. Unregistering a receiver
		// that was never registered throws IllegalArgumentException, so the two sets must stay
		// matched.
		registerReceiver(refreshRequestBroadcastReceiver, refreshRequestFilter);

		// 注册广播接收，刷新好友列表
		IntentFilter refreshUserFilter = new IntentFilter();
		refreshUserFilter.addAction(REFRESH_USER_LIST);
		registerReceiver(refreshUserBroadcastReceiver, refreshUserFilter);

		// 注册广播接收，下载用户列表
		IntentFilter downloadUserFilter = new IntentFilter();
		downloadUserFilter.addAction(DOWNLOAD_USER_LIST);
		registerReceiver(downloadUserBroadcastReceiver, downloadUserFilter);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(refreshRequestBroadcastReceiver);
		unregisterReceiver(refreshUserBroadcastReceiver);
		unregisterReceiver(downloadUserBroadcastReceiver);
		super.onDestroy();
	}

	// 新邀请提醒
	@SuppressLint("NewApi")
	private void newNotification()
	{
		// The dot reflects only the intent extra read in onCreate; opening the requests tab hides
		// it again.
		if (newInvite)
		{
			view_circle.setVisibility(View.VISIBLE);
		}
		else
		{
			view_circle.setVisibility(View.GONE);
		}

	}

	/**
	 * Text colours for the selected and unselected tab, applied in onPageSelected and once at the
	 * end of initView.
	 */
	private int color_text_selected;
	private int color_text_unselected;

	private TextView tv_friends;
	private TextView tv_new;

	private LinearLayout ll_friends;
	private LinearLayout ll_new;

	private RelativeLayout rl_friends;
	private RelativeLayout rl_new;

	private MyViewPager viewPager;
	private LinearLayout ll_invite;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout ll_nofriend;
	private LinearLayout ll_norequest;
	private View view_circle;
	private RecyclerView rv_new_friends;
	private SwipeRefreshLayout srl_refresh_requests;

	private boolean newInvite = false;

	/**
	 * Ids of the currently selected friends, passed to the next activity by the NewTaskDialog
	 * buttons. It is created at the first non-empty selection and cleared only when a new
	 * non-empty selection arrives.
	 */
	ArrayList<Integer> inviteList;

	private void initView()
	{
		color_text_selected = Color.parseColor(getString(R.color.color_main));
		color_text_unselected = Color.parseColor(getString(R.color.color_message_text_dark));

		// 新请求提醒小圆点
		view_circle = findViewById(R.id.view_circle);
		// Hidden until newNotification decides from the intent extra.
		view_circle.setVisibility(View.GONE);

		// 选项卡 文字 和 下划线
		tv_friends = (TextView) findViewById(R.id.tv_friends);
		tv_new = (TextView) findViewById(R.id.tv_new);

		ll_friends = (LinearLayout) findViewById(R.id.ll_friends);
		ll_new = (LinearLayout) findViewById(R.id.ll_new);

		// 点击事件
		rl_friends = (RelativeLayout) findViewById(R.id.rl_friends);
		rl_friends.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Page 0 is the friend list and page 1 the request list; the order comes from the
				// views list built near the end of initView.
				viewPager.setCurrentItem(0, true);
			}
		});

		rl_new = (RelativeLayout) findViewById(R.id.rl_new);
		rl_new.setOnClickListener(new OnClickListener()
		{

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v)
			{
				// Opening the requests tab counts as seeing the new requests, so the dot is
				// dropped.
				view_circle.setVisibility(View.GONE);
				viewPager.setCurrentItem(1, true);
			}
		});

		viewPager = (MyViewPager) findViewById(R.id.viewPager);

		// 生成View
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent; MyViewPagerAdapter adds each page to the pager when it is
		// instantiated.
		View view_friends = inflater.inflate(R.layout.view_friends, null);

		rv_friends = (RecyclerView) view_friends.findViewById(R.id.rv_friends);
		ll_nofriend = (LinearLayout) view_friends.findViewById(R.id.ll_nofriend);
		ll_nofriend.setVisibility(View.GONE);

		refreshLayout = (SwipeRefreshLayout) view_friends.findViewById(R.id.srl_refresh_friends);
		refreshLayout.setColorSchemeResources(R.color.color_main, R.color.color_main, R.color.color_main,
				R.color.color_main);
		refreshLayout.setOnRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				// The selection is dropped before the download, whose result replaces the list
				// contents through initData.
				friendUserAdapter.clearSelect();
				new RefreshFriendAsyncTask().execute();
			}
		});

		ll_invite = (LinearLayout) view_friends.findViewById(R.id.ll_invite);
		ll_invite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Acts only when some friend is selected: it drops the selection, slides the bar
				// away and opens the mode dialog, whose buttons still read the ids left in
				// inviteList.
				if (selected.size() > 0)
				{
					friendUserAdapter.clearSelect();
					hideAnimation(ll_invite);
					selectInviteMode();
				}
			}
		});
		ll_invite.setVisibility(View.GONE);
		// The bar starts GONE, and hideAnimation also ends with GONE, so the GONE check in
		// ItemSelected passes on the first selection.
		hideAnimation(ll_invite);

		View view_new = inflater.inflate(R.layout.view_new, null);

		ll_norequest = (LinearLayout) view_new.findViewById(R.id.ll_norequest);
		ll_norequest.setVisibility(View.GONE);

		rv_new_friends = (RecyclerView) view_new.findViewById(R.id.rv_new_friends);
		srl_refresh_requests = (SwipeRefreshLayout) view_new.findViewById(R.id.srl_refresh_requests);
		srl_refresh_requests.setColorSchemeResources(R.color.color_main, R.color.color_main, R.color.color_main,
				R.color.color_main);
		srl_refresh_requests.setOnRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				GetInviteListAsyncTask getInviteListAsyncTask = new GetInviteListAsyncTask();
				getInviteListAsyncTask.execute();
			}
		});
		// 设置列表格式
		LinearLayoutManager layoutManager_rv_friends = new LinearLayoutManager(this);
		layoutManager_rv_friends.setOrientation(LinearLayoutManager.VERTICAL);
		rv_friends.setLayoutManager(layoutManager_rv_friends);

		// 初始化子项列表，和适配器
		friends = new ArrayList<FindmeUser>();

		// The adapter keeps this same friends list object. initData and deleteUserHandler change
		// it in place with clear and addAll, then call notifyDataSetChanged.
		friendUserAdapter = new FriendUserAdapter(friends, this, rv_friends);
		friendUserAdapter.setOnItemSelectedListener(new FriendUserAdapter.OnItemSelectListener()
		{

			@Override
			public void ItemSelected(SparseArray<FindmeUser> selectedUsers)
			{
				// A clone, so later changes inside the adapter's own SparseArray do not change
				// what the invite bar checks.
				selected = selectedUsers.clone();
				// 构造inviteList
				if (selectedUsers.size() > 0)
				{
					if (inviteList == null)
					{
						inviteList = new ArrayList<Integer>();
					}
					inviteList.clear();
				}
				// SparseArray keys are the user ids in ascending order; selecting users 12 and 7
				// gives inviteList [7, 12].
				for (int i = 0; i < selectedUsers.size(); i++)
				{
					int user_ids = selectedUsers.keyAt(i);
					inviteList.add(user_ids);
				}

				int selectedUserCount = selectedUsers.size();
				// The visibility checks keep a slide from restarting while the bar is already in
				// the wanted state.
				if (selectedUserCount > 0)
				{
					if (ll_invite.getVisibility() == View.GONE)
					{
						showAnimation(ll_invite);
					}

				}
				else
				{
					if (ll_invite.getVisibility() == View.VISIBLE)
					{
						hideAnimation(ll_invite);
					}
				}

			}
		});

		friendUserAdapter.setOnItemLongPressListener(new FriendUserAdapter.OnItemLongPressListener()
		{

			@Override
			public void OnItemLongPress(FindmeUser user)
			{
				Log.e("长按", "test");
				openUserLongPressDIalog(user);
			}
		});

		rv_friends.setAdapter(friendUserAdapter);

		// 设置列表格式
		LinearLayoutManager layoutManager_rv_new_friends = new LinearLayoutManager(this);
		layoutManager_rv_new_friends.setOrientation(LinearLayoutManager.VERTICAL);
		rv_new_friends.setLayoutManager(layoutManager_rv_new_friends);

		// 初始化子项列表，和适配器
		userRequests = new ArrayList<FindmeUserRequest>();

		// Shares the userRequests list; initRequestView refills it in place. The own user id is
		// given so the adapter can tell sent requests from received ones.
		requestUserAdapter = new RequestUserAdapter(userRequests, this, fdList.getUserId());
		requestUserAdapter.setOnPositiveButtonPressListener(new RequestUserAdapter.OnPositiveButtonPressListener()
		{
			@Override
			public void onButtonPress(FindmeUserRequest request, int position)
			{
				// 判断按钮被按下，允许请求开始并发送到服务器
				if (!isRunning)
				{
					Log.d("pressTest", request.toString());
					isRunning = true;
					new PositiveButtonClickAsyncTask(request, isRunning, position).execute();
				}
			}
		});

		requestUserAdapter.setOnItemLongPressListener(new RequestUserAdapter.OnItemLongPressListener()
		{

			@Override
			public void onItemLongPress(final FindmeUserRequest request, final int position)
			{
				Log.e("testLongPress", position + "");
				// A request received by the signed-in user offers only deletion. Any other
				// request, one the user sent, opens the dialog with both resend and delete.
				if (request.getReceiver_user_id() == fdList.getUserId())
				{
					openDeleteDialog(request, position);
				}
				else
				{
					openRequestLongPressDialog(request, position);
				}
			}
		});

		rv_new_friends.setAdapter(requestUserAdapter);

		List<View> views = new ArrayList<View>();
		views.add(view_friends);
		views.add(view_new);

		viewPager.setAdapter(new MyViewPagerAdapter(views));

		// Swipes and the tab clicks above both land here; the tab colours and underlines follow
		// the page.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				if (position == 0)
				{
					tv_friends.setTextColor(color_text_selected);
					ll_friends.setVisibility(View.VISIBLE);
					tv_new.setTextColor(color_text_unselected);
					ll_new.setVisibility(View.GONE);
				}
				else if (position == 1)
				{
					tv_friends.setTextColor(color_text_unselected);
					ll_friends.setVisibility(View.GONE);
					tv_new.setTextColor(color_text_selected);
					ll_new.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		// The pager does not report its first page through onPageSelected, so tab 0's selected
		// look is set by hand.
		tv_friends.setTextColor(color_text_selected);
		ll_friends.setVisibility(View.VISIBLE);
		tv_new.setTextColor(color_text_unselected);
		ll_new.setVisibility(View.GONE);
	}

	private void openDeleteDialog(final FindmeUserRequest request, final int position)
	{
		// Deletion runs only after the positive button; cancel just closes the dialog.
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setMessage(getString(R.string.delete_request));
		dialog.setMessageColor(Color.parseColor(getString(R.color.color_rule)));
		dialog.setPositiveButton(getString(R.string.delete), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				new DeleteRequestAsyncTask(request, position).execute();
			}
		});
		dialog.setPositiveButtonTextColor(Color.parseColor(getString(R.color.color_main)));
		dialog.setNegativeButton(getString(R.string.btn_cancel), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.setNegativeButtonTextColor(Color.parseColor(getString(R.color.color_text_light)));
		dialog.show();
	}

	/**
	 * Deletes one request on the server. position is the index of that request in userRequests
	 * when the dialog was opened.
	 */
	class DeleteRequestAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private FindmeUserRequest fur;
		private int position;
		private Api api = new Api();

		public DeleteRequestAsyncTask(FindmeUserRequest fur, int p)
		{
			this.fur = fur;
			this.position = p;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			int result = api.deleteRequest(fdList.getUserId(), fdList.getUserPassword(), fur.getId());
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// 0 is the only result treated as success; any other value just logs the position.
			if (result == 0)
			{
				userRequests.remove(position);
				// gone too from the map the list is redrawn from and from the cache it is merged from
				requests.remove(fur.getId());
				if (fdList.getRequestInfos() != null)
				{
					fdList.getRequestInfos().remove(fur.getId());
				}
				// The view is updated at once from local data; the download that follows replaces
				// requests with the server's copy through requestHandler.
				requestUserAdapter.notifyDataSetChanged();
				new GetInviteListAsyncTask().execute();
				// Shows the empty-page placeholder when the last request is gone.
				if (userRequests.size() == 0)
				{
					ll_norequest.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				Log.e("删除失败", position + "");
			}
			super.onPostExecute(result);
		}

	}

	private void openRequestLongPressDialog(final FindmeUserRequest request, final int position)
	{
		// Used for requests the signed-in user sent, which can be resent or deleted.
		RequestListDialog dialog = new RequestListDialog(this, this);
		dialog.setOnResendRequestPressListener(new RequestListDialog.OnResendRequestPressListener()
		{

			@Override
			public void onClick(View view)
			{
				Log.e("test", "重发");
				new ReInviteAsyncTask(request).execute();
			}
		});
		dialog.setOnDeleteRequestListener(new RequestListDialog.OnDeleteRequestListener()
		{

			@Override
			public void onClick(View view)
			{
				Log.e("test", "删除");
				new DeleteRequestAsyncTask(request, position).execute();
			}
		});
		dialog.show();
	}

	/**
	 * Asks the server to send a request again. The result is thrown away, and the task has no
	 * onPostExecute, so nothing on screen changes.
	 */
	class ReInviteAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private FindmeUserRequest fur;
		private Api api;

		public ReInviteAsyncTask(FindmeUserRequest fur)
		{
			this.fur = fur;
			this.api = new Api();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			api.reInvite(fdList.getUserId(), fdList.getUserPassword(), fur.getId());
			return null;
		}
	}

	private void openUserLongPressDIalog(final FindmeUser user)
	{
		// Any multi-selection is dropped before the dialog opens; when the dialog closes, the
		// adapter's long-press state is cleared.
		friendUserAdapter.clearSelect();
		final int user_id = user.getUserId();
		userDialog = new UserLongPressDialog(this, this);
		userDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				friendUserAdapter.clearLongPress();
			}
		});
		userDialog.setOnSetRemarksClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("OnClick", "修改备注");
				openSetRemarksDialog(user);
			}
		});
		userDialog.setOnSetStatusClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("OnClick", "设置状态");
				// Flips the friend's status between the two shown values; see SetStatusAsyncTask.
				new SetStatusAsyncTask(user).execute();
			}
		});
		userDialog.setOnDelFriendClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Log.e("OnClick", "删除好友");
				openDeleteUserDialog(user_id);
			}
		});
		userDialog.setUser(user);
		userDialog.show();
	}

	private MaterialDialog deleteUserDialog;

	private void openDeleteUserDialog(final int user_id)
	{
		// Kept in a field so the button listeners created below can dismiss it.
		deleteUserDialog = new MaterialDialog(this, false);
		deleteUserDialog.setMessage(getString(R.string.delete_friend));
		deleteUserDialog.setMessageColor(Color.parseColor(getString(R.color.color_rule)));
		deleteUserDialog.setPositiveButton(getString(R.string.yes), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteUserDialog.dismiss();
				new DeleteUserAsyncTask(user_id).execute();
			}
		});
		deleteUserDialog.setPositiveButtonTextColor(Color.parseColor(getString(R.color.color_main)));
		deleteUserDialog.setNegativeButton(getString(R.string.no), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				deleteUserDialog.dismiss();
			}
		});
		deleteUserDialog.setNegativeButtonTextColor(Color.parseColor(getString(R.color.color_text_light)));
		deleteUserDialog.show();
	}

	@Override
	protected void onResume()
	{
		// The selection is cleared each time the screen comes back, so the invite bar does not
		// reopen with rows chosen earlier.
		friendUserAdapter.clearSelect();
		super.onResume();
		// Also runs right after onCreate, since onResume follows it, so this is where both pages
		// first fill.
		initData();
	}

	private void selectInviteMode()
	{
		if (dialog == null)
		{
			dialog = new NewTaskDialog(this, this);
			dialog.setOnComeToMeButtonPressListener(new NewTaskDialog.OnComeToMeButtonPressListener()
			{

				@Override
				public void onClick(View view)
				{
					// "Come to me" opens the task screen directly as host with the selected ids,
					// then closes this screen.
					Intent createTask = new Intent();
					createTask.putExtra("needcreate", true);
					createTask.putExtra("server", FindmeWebsite.getWebUrl());
					createTask.putExtra("ishost", true);
					createTask.putExtra("mode", 1);
					createTask.putExtra("invitelist", inviteList);
					createTask.setClass(UserlistActivity.this, Wasthere_Activitytest.class);
					startActivity(createTask);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
					finish();
				}
			});

			dialog.setOnTogetherButtonPressListener(new NewTaskDialog.OnTogetherButtonPressListener()
			{

				@Override
				public void onClick(View view)
				{
					Intent intent = new Intent();
					// The ids go to SelectLocationActivity. This screen stays open until that
					// activity returns RESULT_OK, which onActivityResult handles by finishing.
					intent.putIntegerArrayListExtra("users", inviteList);
					intent.setClass(UserlistActivity.this, SelectLocationActivity.class);
					startActivityForResult(intent, OPEN_SELECT_LOCATION_ACTIVITY);
					overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
					friendUserAdapter.clearSelect();

				}
			});
		}

		dialog.show();
	}

	// an accept is on its way to the server: set on the press, cleared when the answer comes
	private boolean isRunning = false;

	// requests请求列表
	private Map<Integer, FindmeUserRequest> requests;
	/**
	 * userRequests is the adapter's list, rebuilt from requests in initRequestView. requests is a
	 * TreeMap in reverse key order, so higher request ids come first.
	 */
	private List<FindmeUserRequest> userRequests;
	private RequestUserAdapter requestUserAdapter;

	// friends好友列表
	private RecyclerView rv_friends;
	/**
	 * The map fdList returned at the last initData; deleteUserHandler removes deleted friends from
	 * it.
	 */
	private Map<Integer, FindmeUser> users;
	private List<FindmeUser> friends;
	private FriendUserAdapter friendUserAdapter;
	/**
	 * The clone of the last selection reported by the friend adapter; ll_invite's click checks its
	 * size.
	 */
	private SparseArray<FindmeUser> selected;

	/**
	 * Created as a field of the activity on the main thread, so its messages are handled there
	 * even when a background task sends them.
	 */
	private Handler requestHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 0:
				// Message 0 is sent by GetInviteListAsyncTask, with the requests it fetched when
				// the server answered.
				if (message.obj != null)
				{
					// A null obj, sent when the download returned no list, keeps the previous map;
					// the spinner still stops and the page is rebuilt.
					requests = (Map<Integer, FindmeUserRequest>) message.obj;
				}
				srl_refresh_requests.setRefreshing(false);
				initRequestView();
				break;
			// A nonzero arg1 is taken as a request id; that entry is removed and the page rebuilt,
			// while zero only stops the spinner.
			case 2:
				srl_refresh_requests.setRefreshing(false);
				if (message.arg1 != 0)
				{
					requests.remove(message.arg1);
					initRequestView();
				}
				break;
			}
		}
	};

	private void initData()
	{

		// 初始化好友
		users = fdList.getFriends();

		List<FindmeUser> fdUsers = new ArrayList<FindmeUser>();
		if (users != null && users.size() > 0)
		{
			Iterator<Integer> iterator = users.keySet().iterator();
			while (iterator.hasNext())
			{
				FindmeUser user = users.get(iterator.next());
				// Only friends with status 0 or 1 are listed; SetStatusAsyncTask switches between
				// these two values. A friend with status 2 would be left out.
				if (user.getFriendStatus() == 0 || user.getFriendStatus() == 1)
				{
					fdUsers.add(user);
				}
			}
		}
		// With no listable friend the placeholder is shown and friends is not cleared or
		// renotified.
		if (!fdUsers.isEmpty())
		{
			ll_nofriend.setVisibility(View.GONE);
			friends.clear();
			friends.addAll(fdUsers);
			if(friends.size()<0)
			{
				ll_nofriend.setVisibility(View.VISIBLE);
			}
			Log.e("test","refresh:"+friends.size());
			friendUserAdapter.notifyDataSetChanged();
		}
		else
		{
			ll_nofriend.setVisibility(View.VISIBLE);
		}

		// 初始化请求列表
		Map<Integer, FindmeUserRequest> furs = fdList.getRequestInfos();
		// Cached requests are merged into requests by id, and entries already present but missing
		// from the cache stay. For ids 3, 9 and 5, the page lists 9, 5, 3.
		if (furs != null && furs.size() > 0)
		{
			if (requests == null)
			{
				requests = new TreeMap<Integer, FindmeUserRequest>(Collections.reverseOrder());
			}
			Iterator<Integer> iterator = furs.keySet().iterator();
			while (iterator.hasNext())
			{
				FindmeUserRequest fur = furs.get(iterator.next());
				requests.put(fur.getId(), fur);
			}
			initRequestView();
		}
		else
		{
			// With nothing cached, the requests are downloaded instead; requestHandler then fills
			// the page.
			new GetInviteListAsyncTask().execute();
		}
	}

	/**
	 * Serves the fixed pair of pages built in initView. Each page object is its own view, which is
	 * why isViewFromObject compares identity.
	 */
	class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> views;

		public MyViewPagerAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public int getCount()
		{
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((MyViewPager) container).removeView(views.get(position));
		}

		/**
		 * The page view itself is returned as the key object that isViewFromObject later compares
		 * against.
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{
			((MyViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
	}

	private ActionBar actionBar;

	// Action Bar
	private void initActionBar()
	{
		actionBar = getActionBar();
		// Only the custom view is shown, so the title and back button come from
		// actionbar_userlist.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_userlist);

		TextView actionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
		actionBar_Title.setText(getString(R.string.friend_list_title));

		KitkatStyle.Translucent(this);

		actionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
		actionBar_Back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
			}
		});
		actionBar_AddFriend = (Button) findViewById(R.id.ActionBar_AddFriend);
		actionBar_AddFriend.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(UserlistActivity.this, AddfriendActivity.class);
				// Request code 1111. On RESULT_OK, onActivityResult downloads the requests again
				// and turns to page 1.
				startActivityForResult(intent, 1111);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}

	// 后退
	@Override
	public void onBackPressed()
	{
		// 用户选择列表若开启，则关闭用户选择
		if (ll_invite.getVisibility() == View.VISIBLE)
		{
			// Back first closes an open selection bar; only when the bar is hidden does it leave
			// the screen.
			friendUserAdapter.clearSelect();
			hideAnimation(ll_invite);
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void finish()
	{
		// Every finish call on this activity, including those from onActivityResult and the invite
		// dialog, ends with this left-slide transition.
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 选择用户Animation
	private void showAnimation(final View view)
	{

		// Slides up from below by the bar's height plus Dp2Px of 16. If that gives 32 and the bar
		// is 48 px high, it starts 80 px down and ends in place.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				view.getHeight() + Wasthere_Activitytest.Dp2Px(this, 16), 0);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.clearAnimation();
				// Visibility changes only when the 200 ms slide ends, so a visibility check made
				// during the slide still sees the old state.
				view.setVisibility(View.VISIBLE);
			}
		});
		animation.setDuration(200);
		view.startAnimation(animation);
	}

	private void hideAnimation(final View view)
	{
		// The reverse of showAnimation: slides the view down by the same distance, then sets it
		// GONE.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, view.getHeight()
				+ Wasthere_Activitytest.Dp2Px(this, 16));
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				view.clearAnimation();
				view.setVisibility(View.GONE);
			}
		});
		animation.setDuration(200);
		view.startAnimation(animation);
	}

	// 请求Adapter的初始化
	private void initRequestView()
	{
		// userRequests follows requests' reverse id order. When requests is null, the list is left
		// empty and the adapter is not notified.
		userRequests.clear();
		if (requests != null)
		{

			Iterator<Integer> iterator = requests.keySet().iterator();
			while (iterator.hasNext())
			{
				FindmeUserRequest fur = requests.get(iterator.next());
				userRequests.add(fur);
			}
			if (requests.size() > 0)
			{
				ll_norequest.setVisibility(View.GONE);
			}
			else
			{
				ll_norequest.setVisibility(View.VISIBLE);
			}
			requestUserAdapter.notifyDataSetChanged();
		}
	}

	private void openSetRemarksDialog(final FindmeUser user)
	{
		final String remarks = user.getRemarks();

		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setTitle(getString(R.string.set_remarks_title));
		dialog.setTitleColor(Color.parseColor(getString(R.color.color_main)));
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_modifyemail, null);
		TextView tv_email_hint = (TextView) view.findViewById(R.id.tv_email_hint);
		final Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
		btn_clear.setVisibility(View.GONE);
		final EditText et_modify_email = (EditText) view.findViewById(R.id.et_modify_email);
		// Remarks are capped at 20 characters as they are typed.
		et_modify_email.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		btn_clear.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				et_modify_email.setText(null);
			}
		});
		et_modify_email.addTextChangedListener(new TextWatcher()
		{
			int count = 0;

			// Shows the clear button only while the field holds text; afterTextChanged calls this
			// on every edit.
			private void check()
			{
				String text = et_modify_email.getText().toString();
				if (text != null)
					count = text.length();
				if (count > 0)
				{
					btn_clear.setVisibility(View.VISIBLE);
				}
				else
				{
					btn_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				check();
			}
		});

		tv_email_hint.setVisibility(View.GONE);
		dialog.setPositiveButton(getString(R.string.btn_ok), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				String newRemark = et_modify_email.getText().toString().trim();
				// Sends the remark when there was none before or the trimmed text differs. Old
				// "Ann" and new "Ann " trimmed to "Ann" send nothing.
				if (remarks.isEmpty() || !newRemark.equals(remarks))
				{
					new SetRemarksAsyncTask(user, newRemark).execute();
				}
			}
		});
		dialog.setPositiveButtonTextColor(Color.parseColor(getString(R.color.color_main)));
		dialog.setNegativeButton(getString(R.string.btn_cancel), new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		dialog.setNegativeButtonTextColor(Color.parseColor(getString(R.color.color_text_light)));
		dialog.setContentView(view);
		// Prefills an existing remark and puts the cursor at its end.
		if (!remarks.isEmpty())
		{
			et_modify_email.setText(remarks);
			et_modify_email.setSelection(remarks.length());
		}
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(getClass().getName(), requestCode + "," + resultCode);
		if (requestCode == OPEN_SELECT_LOCATION_ACTIVITY && resultCode == Activity.RESULT_OK)
		{
			this.finish();
		}
		else if (requestCode == 1111 && resultCode == Activity.RESULT_OK)
		{
			Log.e("refreshRequestList", "refreshRequestList");
			GetInviteListAsyncTask getInviteListAsyncTask = new GetInviteListAsyncTask();
			getInviteListAsyncTask.execute();
			viewPager.setCurrentItem(1, true);
		}
		// The finish in the first branch is run before super.onActivityResult is called.
		super.onActivityResult(requestCode, resultCode, data);
	}

	class SetStatusAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private FindmeUser user;
		private int setStatus;
		private Api api;

		public SetStatusAsyncTask(FindmeUser user)
		{
			this.user = user;
			this.api = new Api();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{

			int user_id = user.getUserId();
			int status = user.getFriendStatus();
			// Status 0 becomes 1 and any other status becomes 0; a friend with status 1 goes to 0.
			setStatus = (status == 0 ? 1 : 0);
			Integer integer = null;
			// A user id of 0 skips the server call, so the task's result is null.
			if (user_id != 0)
			{
				int result = api.setFriendStatus(fdList.getUserId(), fdList.getUserPassword(), user_id, setStatus);
				integer = result;
			}

			return integer;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Only the cached entry's status is changed; the entry is removed and put back under
			// the same id before the map is stored again.
			if (result == 0)
			{
				Log.e("修改状态", "修改成功");
				Map<Integer, FindmeUser> usrs = fdList.getFriends();
				FindmeUser fu = usrs.get(user.getUserId());
				fu.setFriendStatus(setStatus);
				usrs.remove(user.getUserId());
				usrs.put(user.getUserId(), fu);
				fdList.setFriends(usrs);
				friendUserAdapter.notifyDataSetChanged();
			}
			else if (result == -1)
			{
				Log.e("修改状态", "修改失败");
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Deletes a friend: the row leaves the page before the server call, and fdList and the page
	 * are updated again once the server reports 0.
	 */
	class DeleteUserAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private int user_id;
		private Api api;

		public DeleteUserAsyncTask(int user_id)
		{
			this.user_id = user_id;
			this.api = new Api();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			Log.e("test1111",user_id+"");
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = user_id;
			// Sent before the network call, so the row disappears at once whatever the server
			// answers; deleteUserHandler does the removal on the main thread.
			deleteUserHandler.sendMessage(msg);
			
			int status = api.deleteFriend(fdList.getUserId(), fdList.getUserPassword(), user_id);
			Integer integer = null;
			// Only status 0 removes the friend from fdList's map and returns 1; any other status
			// returns null, and onPostExecute then does nothing.
			if (status == 0)
			{
				Map<Integer, FindmeUser> usr = fdList.getFriends();
				usr.remove(user_id);
				fdList.setFriends(usr);
				integer = 1;
			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// The null check matters because a failed delete returns null.
			if (result != null && result == 1)
			{
				initData();
			}
			
		}

	}
	
	// 从好友列表中移除被删除的好友并刷新
	private Handler deleteUserHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 1:
				// Removes the friend from the map initData last read, then rebuilds friends with
				// the same status 0 or 1 filter that initData uses.
				users.remove(message.arg1);
				List<FindmeUser> fdUsers = new ArrayList<FindmeUser>();
				if (users != null && users.size() > 0)
				{
					Iterator<Integer> iterator = users.keySet().iterator();
					while (iterator.hasNext())
					{
						FindmeUser user = users.get(iterator.next());
						if (user.getFriendStatus() == 0 || user.getFriendStatus() == 1)
						{
							fdUsers.add(user);
						}
					}
				}
				friends.clear();
				friends.addAll(fdUsers);
				Log.e("test", "refresh");
				friendUserAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	

	class SetRemarksAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private FindmeUser user;
		private String newRemarks;
		private int user_id;
		private Api api;

		public SetRemarksAsyncTask(FindmeUser user, String newRemarks)
		{
			this.user = user;
			this.newRemarks = newRemarks;
			this.api = new Api();
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// user_id is set here on the background thread and read in onPostExecute; AsyncTask
			// makes fields set in doInBackground visible there.
			user_id = user.getUserId();
			int status = api.setRemarks(fdList.getUserId(), fdList.getUserPassword(), user_id, newRemarks);
			return status;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// On 0 the cached friend gets the new remark and the adapter redraws; -1 and other
			// results change nothing.
			if (result == 0)
			{
				Map<Integer, FindmeUser> friendsMap = fdList.getFriends();
				FindmeUser fu = friendsMap.get(user_id);
				fu.setRemarks(newRemarks);
				friendsMap.remove(user_id);
				friendsMap.put(user_id, fu);
				fdList.setFriends(friendsMap);
				friendUserAdapter.notifyDataSetChanged();
			}
			else if (result == -1)
			{
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 刷新好友列表
	 */
	class RefreshFriendAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private List<Map<String, String>> list;
		private Api api = new Api();

		@Override
		protected Integer doInBackground(Void... params)
		{
			list = api.getFriendList(fdList.getUserId(), fdList.getUserPassword());
			// 3 means no list came back, 2 an empty list and 1 a list with rows. Only 1 changes
			// the cache.
			return (list == null) ? 3 : (list.isEmpty() ? 2 : 1);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result == 1)
			{
				// A new map in ascending id order, which replaces fdList's friends wholesale;
				// friends missing from the answer are gone afterwards.
				Map<Integer, FindmeUser> users = new TreeMap<Integer, FindmeUser>();
				for (int i = 0; i < list.size(); i++)
				{
					Map<String, String> map = list.get(i);
					int user_id = Integer.parseInt(map.get("id"));
					int user_status = Integer.parseInt(map.get("status"));
					String user_name = map.get("name");
					String user_alias = map.get("alias");
					// A headimage value of "0" means no head image; any other value counts as
					// having one.
					boolean hasHeadImage = (!map.get("headimage").equals("0"));
					String remarks = map.get("remarks");

					// 重新构建好友Map

					FindmeUser user = new FindmeUser(user_id, user_name, user_alias, user_status, remarks, hasHeadImage);
					users.put(user_id, user);
				}
				fdList.setFriends(users);
				initData();
			}
			// The pull-to-refresh spinner stops for every result, including failures.
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * 下载好友请求列表
	 */
	class GetInviteListAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private Api api = new Api();

		@Override
		protected Integer doInBackground(Void... params)
		{
			List<Map<String, String>> lists = api.getInvite(fdList.getUserId(), fdList.getUserPassword());
			Integer integer = null;
			// A cancelled task returns null, and AsyncTask then calls onCancelled instead of
			// onPostExecute.
			if (!this.isCancelled())
			{
				if (lists == null)
				{
					Log.e("test", "null");
					// When no list comes back, the handler keeps the old requests, while the -1
					// result shows the empty placeholder.
					requestHandler.sendEmptyMessage(0);
					integer = -1;
				}
				else
				{
					// This runs on the background thread and fills a map of its own. The handler
					// makes it the shared requests map, and rebuilds the view, on the main thread.
					// 倒序排列
					Map<Integer, FindmeUserRequest> fresh = new TreeMap<Integer, FindmeUserRequest>(Collections.reverseOrder());

					if (lists.size() > 0)
					{
						for (int i = 0; i < lists.size(); i++)
						{
							Map<String, String> map = lists.get(i);
							// Each field is parsed from the server's strings; a missing or
							// non-numeric field throws NumberFormatException on the background
							// thread.
							int id = Integer.parseInt(map.get("id"));
							int status = Integer.parseInt(map.get("status"));
							int sender_user_id = Integer.parseInt(map.get("sender_user_id"));
							int receiver_user_id = Integer.parseInt(map.get("receiver_user_id"));
							long create_time = Long.parseLong(map.get("create_time"));
							String user_name = map.get("user_name");
							String user_alias_name = map.get("user_alias_name");
							// Only a user_head_image value of 1 counts as having an image.
							boolean hasHeadImage = (Integer.parseInt(map.get("user_head_image")) == 1) ? true : false;

							// 重新构建请求Map
							FindmeUserRequest fur = new FindmeUserRequest(id, status, sender_user_id, receiver_user_id,
									create_time, user_name, user_alias_name, hasHeadImage);

							// Keyed by request id, so a repeated id keeps the last row read.
							fresh.put(id, fur);
						}
						// The cache is replaced with this download, so later initData calls merge
						// from it.
						fdList.setRequestInfos(fresh);
						Log.e("test", "有");

						// obtainMessage with the map as obj hands it to requestHandler, which
						// swaps it in as requests on the main thread.
						requestHandler.obtainMessage(0, fresh).sendToTarget();
						fdList.setLastGetInviteTime(System.currentTimeMillis());
						integer = 0;
					}
					else
					{
						// An empty answer stores null, so the next initData finds no cache and
						// downloads again.
						fdList.setRequestInfos(null);
						Log.e("test", "空");

						requestHandler.obtainMessage(0, fresh).sendToTarget();
						fdList.setLastGetInviteTime(System.currentTimeMillis());

						integer = -1;
					}
				}
			}
			return integer;
		}

		public GetInviteListAsyncTask()
		{

		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// 0 means some requests were found; -1 means none or no answer, and the placeholder is
			// shown.
			if (result == 0)
			{
				ll_norequest.setVisibility(View.GONE);
			}
			else
			{
				ll_norequest.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 确定好友请求按钮pressButton
	 */
	class PositiveButtonClickAsyncTask extends AsyncTask<Void, Integer, Integer>
	{
		private FindmeUserRequest fur;
		private int position;
		private Api api = new Api();

		public PositiveButtonClickAsyncTask(FindmeUserRequest fur, boolean isRunning, int position)
		{
			this.fur = fur;
			this.position = position;
		}

		@Override
		protected Integer doInBackground(Void... params)
		{
			// The flag was already set by the press listener before execute.
			isRunning = true;
			// Sends the accepting call for this request's id; onPostExecute treats 0 as success.
			int result = api.modifyInvite(fdList.getUserId(), fdList.getUserPassword(), 1, fur.getId());
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			// Cleared whatever the result, so a failed accept lets the next press through.
			isRunning = false;
			// 添加成功
			if (result == 0)
			{
				// 将联系人加入list中
				Map<Integer, FindmeUser> usr = fdList.getFriends();
				if (usr == null)
				{
					// When no friends are cached yet, the new friend starts a fresh map.
					usr = new HashMap<Integer, FindmeUser>();
				}
				// The new friend gets status 0 and an empty remark, so initData's status filter
				// lists it at once.
				FindmeUser user = new FindmeUser(fur.getSender_user_id(), fur.getUser_name(), fur.getUser_alias_name(),
						0, "", fur.isUser_head_image());
				usr.put(fur.getSender_user_id(), user);
				fdList.setFriends(usr);

				// 更新View
				initData();

				// 移除请求
				userRequests.remove(position);

				// The request list is downloaded again so it matches the server after the accept.
				new GetInviteListAsyncTask().execute();
				requestUserAdapter.notifyDataSetChanged();

				Toast.makeText(UserlistActivity.this, getString(R.string.add_friend_ok), Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

}
