/*
 * Builds a dialog whose grid lists the friends from fdList that have no entry in the users map,
 * lets the user tick them, and sends the ticked ids with the session id to the server. initView
 * filters the friends and installs a SelectAdapter. On each tap it toggles that position and
 * rebuilds the id list through getSelectUserIds and initSendMenu, which stores it in selectIdList
 * and shows or hides the send bar. Tapping the send bar dismisses the dialog and starts a
 * ShareTaskAsyncTask with that list, whose result code picks the toast and, on 0, sets isShare.
 * The selection map, user_list and the grid all share one position index.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.map.MapUser;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Dialog that lists friends not yet on the map and sends the share to the ones the user ticks.
 */
public class DialogShareToFriend extends MaterialDialog {
	private GridView gv_share;
	private LinearLayout ll_send;
	private Context context;
	private FindmeDataList fdList;
	private View view;
	private TextView send_title;
	private List<Integer> selectIdList;
	private List<FindmeUser> user_list;
	private Map<String, MapUser> users;
	private String session_id;
	private boolean isShare;
	/**
	 * Dismisses first, then starts the request, so the list that is sent is the selectIdList built
	 * by the most recent tap.
	 */
	private View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			shareToFriend();
		}
	};

	/**
	 * fdList supplies both the friends and the credentials for the request. users is the map that
	 * usersFilter looks up with keys of the form "YC_" plus the user id. The view is inflated and
	 * set before initView runs, because initView looks up its children.
	 */
	public DialogShareToFriend(Context context, FindmeDataList fdList, String session_id, boolean isShare, Map<String, MapUser> users) {
		super(context);
		this.context = context;
		this.fdList = fdList;
		this.users = users;
		this.session_id = session_id;
		this.isShare = isShare;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_sharetofriend, null);
		setView(view);
		initView();
	}

	/**
	 * Passes selectIdList as it stands; it is only assigned in initSendMenu, so it holds null
	 * until a grid item has been tapped.
	 */
	private void shareToFriend() {
		ShareTaskAsyncTask shareTask = new ShareTaskAsyncTask(fdList, context, session_id, selectIdList);
		shareTask.execute();
	}

	private void initView() {
		gv_share = (GridView) view.findViewById(R.id.gv_share);
		ll_send = (LinearLayout) view.findViewById(R.id.ll_send);
		ll_send.setOnClickListener(shareListener);
		send_title = (TextView) view.findViewById(R.id.send_title);

		// user_list must stay the very list the adapter was given, because getSelectUserIds maps
		// selected positions back to users by index into it.
		user_list = usersFilter(fdList);
		SelectAdapter adatper = new SelectAdapter(user_list);
		gv_share.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
		gv_share.setAdapter(adatper);
		gv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectAdapter adapter = (SelectAdapter) parent.getAdapter();
				adapter.choose(position);
				Map<Integer, Boolean> selectItem = adapter.getIsSelected();
				initSendMenu(getSelectUserIds(selectItem, user_list));
			}
		});
	}

	/**
	 * The label becomes the send_invite_message string followed by the count in parentheses. The
	 * bar is GONE at zero, so an empty list cannot be sent from it.
	 */
	private void initSendMenu(List<Integer> list) {
		selectIdList = list;
		send_title.setText(context.getString(R.string.send_invite_message) + "(" + list.size() + ")");
		if (list.size() > 0) {
			ll_send.setVisibility(View.VISIBLE);
		} else {
			ll_send.setVisibility(View.GONE);
		}
	}

	/* 过滤掉已经在地图上的好友，没shard才加入到好友列表上 */
	private List<FindmeUser> usersFilter(FindmeDataList fdList) {
		// Iterates the friends map in its key order and keeps a friend only when users has no
		// entry under "YC_" plus the user id. Example: with friends 5 and 8 and a key "YC_5" in
		// users, only 8 is returned. An empty friends map gives an empty list.
		Map<Integer, FindmeUser> map = fdList.getFriends();
		Iterator<Integer> iterator = map.keySet().iterator();
		List<FindmeUser> filter = new ArrayList<FindmeUser>();
		while (iterator.hasNext()) {
			FindmeUser user = map.get(iterator.next());
			MapUser mu = users.get("YC_" + user.getUserId());
			if (mu == null) {
				filter.add(user);
			}
		}
		return filter;
	}

	private List<Integer> getSelectUserIds(Map<Integer, Boolean> map, List<FindmeUser> fuList) {
		List<Integer> selectIds = new ArrayList<Integer>();
		// Walks indices 0 to map.size()-1, relying on the adapter's map holding one Boolean per
		// position from initData; a missing key would throw on unboxing. The result follows grid
		// order, not tap order.
		for (int i = 0; i < map.size(); i++) {
			boolean isSelect = map.get(i);
			if (isSelect) {
				int user_id = fuList.get(i).getUserId();
				selectIds.add(user_id);
			}
		}
		return selectIds;
	}

	/**
	 * Grid adapter that keeps a selected flag per position and draws each friend with its status,
	 * icon and selection look.
	 */
	public class SelectAdapter extends BaseAdapter {
		private List<FindmeUser> friend_list;
		private LayoutInflater inflater;
		private HashMap<Integer, Boolean> isSelected;

		public SelectAdapter(List<FindmeUser> friend_list) {
			this.friend_list = friend_list;
			inflater = LayoutInflater.from(context);
			// Every position starts false, so choose and getView can unbox the flag for any
			// position in range.
			isSelected = new HashMap<Integer, Boolean>();
			initData();
		}

		private void initData() {
			for (int i = 0; i < friend_list.size(); i++) {
				getIsSelected().put(i, false);
			}
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		@Override
		public int getCount() {
			return friend_list.size();
		}

		@Override
		public Object getItem(int position) {
			return friend_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * After the toggle, notifyDataSetChanged makes the grid rebind, so the selection
		 * background, shade and text colours follow the new flag.
		 */
		public void choose(int position) {
			boolean isSelect = isSelected.get(position);
			if (isSelect) {
				isSelected.put(position, false);
			} else {
				isSelected.put(position, true);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder kept in the tag, so each property set below
			// must be set again on every bind, or a reused row would keep the previous friend's
			// look.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_list_style, null);
				holder.check = (CheckBox) convertView.findViewById(R.id.check);
				holder.gou = (ImageView) convertView.findViewById(R.id.gou);
				holder.selectBg = (LinearLayout) convertView.findViewById(R.id.selectBg);
				holder.tv_friend_alias = (TextView) convertView.findViewById(R.id.tv_friend_alias);
				holder.tv_friend_name = (TextView) convertView.findViewById(R.id.tv_friend_name);
				holder.lock = (ImageView) convertView.findViewById(R.id.lock);
				holder.friend_icon = (ImageView) convertView.findViewById(R.id.friend_icon);
				holder.shade_icon = (ImageView) convertView.findViewById(R.id.shade_icon);
				holder.tv_friend_waiting = (TextView) convertView.findViewById(R.id.tv_friend_waiting);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FindmeUser user = friend_list.get(position);
			int user_id = user.getUserId();
			String user_name = user.getUserName();
			String user_alias = user.getUserAlias();
			boolean hasImage = user.getHasImage();
			int friend_status = user.getFriendStatus();

			// A row with user id -1 hides the name and shows only the alias in light grey, without
			// a lock.
			if (user_id == -1) {
				holder.tv_friend_name.setVisibility(View.GONE);
				holder.tv_friend_name.setText(null);
				holder.tv_friend_alias.setText(user_alias);
				holder.tv_friend_alias.setTextColor(Color.parseColor("#d2d2d2"));
				holder.lock.setVisibility(View.GONE);
			} else {
				holder.tv_friend_name.setVisibility(View.VISIBLE);
				holder.tv_friend_name.setText(user_name);
				holder.tv_friend_alias.setText(user_alias);
				holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
				// Statuses 0 and 1 draw black text, and 1 also shows the lock. Statuses 2 and 3
				// grey the text and fill the waiting line with friend_waiting or friend_rejected.
				if (friend_status == 0) {
					holder.lock.setVisibility(View.GONE);
					holder.tv_friend_waiting.setText(null);
					holder.tv_friend_name.setTextColor(Color.parseColor("#000000"));
					holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
				} else if (friend_status == 1) {
					holder.lock.setVisibility(View.VISIBLE);
					holder.tv_friend_waiting.setText(null);
					holder.tv_friend_name.setTextColor(Color.parseColor("#000000"));
					holder.tv_friend_alias.setTextColor(Color.parseColor("#000000"));
				} else if (friend_status == 2) {
					holder.lock.setVisibility(View.GONE);
					holder.tv_friend_waiting.setText(context.getString(R.string.friend_waiting));
					holder.tv_friend_name.setTextColor(Color.parseColor("#c5c5c5"));
					holder.tv_friend_alias.setTextColor(Color.parseColor("#c5c5c5"));
				} else if (friend_status == 3) {
					holder.lock.setVisibility(View.GONE);
					holder.tv_friend_waiting.setText(context.getString(R.string.friend_rejected));
					holder.tv_friend_name.setTextColor(Color.parseColor("#c5c5c5"));
					holder.tv_friend_alias.setTextColor(Color.parseColor("#c5c5c5"));
				}
			}
			// Images are read from a file named by the user id under MyApp.strParentFolder +
			// "/img/", and the folder is created if absent. Status 2 or 3 shows friend_icon_wait
			// instead. A missing file falls back to friend_icon_default, and nothing is downloaded
			// here.
			if (hasImage) {
				if (friend_status == 3 || friend_status == 2) {
					holder.friend_icon.setImageResource(R.drawable.friend_icon_wait);
				} else {
					String path = MyApp.strParentFolder + "/img/";
					File imgPath = new File(path);
					if (!imgPath.exists() && !imgPath.isDirectory()) {
						imgPath.mkdir();
					}
					File user_icon = new File(path + user_id);
					if (user_icon.exists() && user_icon.isFile()) {
						Bitmap b = BitmapFactory.decodeFile(user_icon.toString());
						holder.friend_icon.setImageBitmap(b);
					} else {
						holder.friend_icon.setImageResource(R.drawable.friend_icon_default);
					}
				}
			} else {
				// Without an image, the -1 row gets btn_add_friend, statuses 2 and 3 get the wait
				// icon, and anything else gets the default icon.
				if (user_id == -1) {
					holder.friend_icon.setImageResource(R.drawable.btn_add_friend);
				} else if (friend_status == 3 || friend_status == 2) {
					holder.friend_icon.setImageResource(R.drawable.friend_icon_wait);
				} else {
					holder.friend_icon.setImageResource(R.drawable.friend_icon_default);
				}
			}
			// This block runs last, so its text colours win over the colours set above; an
			// unselected waiting or rejected friend keeps its grey.
			int textColor = Color.parseColor(friend_status == 2 || friend_status == 3 ? "#c5c5c5" : "#000000");
			// Selected rows show the selectBg layer, the head_image_shade_zi shade and white text.
			// Unselected rows hide the layer with INVISIBLE, which keeps its space, and go back to
			// the status colour; the -1 row's alias goes back to light grey.
			boolean isViewSelect = isSelected.get(position);
			if (isViewSelect) {
				holder.selectBg.setVisibility(View.VISIBLE);
				holder.shade_icon.setImageResource(R.drawable.head_image_shade_zi);
				holder.tv_friend_name.setTextColor(Color.parseColor("#ffffff"));
				holder.tv_friend_alias.setTextColor(Color.parseColor("#ffffff"));
			} else {
				holder.selectBg.setVisibility(View.INVISIBLE);
				holder.shade_icon.setImageResource(R.drawable.head_image_shade_white);
				holder.tv_friend_name.setTextColor(textColor);
				if (user_id == -1) {
					holder.tv_friend_alias.setTextColor(Color.parseColor("#d2d2d2"));
				} else {
					holder.tv_friend_alias.setTextColor(textColor);
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public CheckBox check = null;
			public ImageView gou = null;
			public LinearLayout selectBg = null;
			public TextView tv_friend_alias = null;
			public TextView tv_friend_name = null;
			public ImageView lock = null;
			public ImageView friend_icon = null;
			public ImageView shade_icon = null;
			public TextView tv_friend_waiting = null;
		}
	}

	/**
	 * Runs the share request off the main thread and handles its integer result on the main
	 * thread.
	 */
	public class ShareTaskAsyncTask extends AsyncTask<Void, Void, Integer> {
		private FindmeDataList fdList;
		private Context context;
		private Api api;
		private String session_id;
		private List<Integer> friend_lists;

		public ShareTaskAsyncTask(FindmeDataList fdList, Context context, String session_id, List<Integer> friend_lists) {
			this.fdList = fdList;
			this.context = context;
			this.api = new Api();
			this.session_id = session_id;
			this.friend_lists = friend_lists;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends the account id and password from fdList with the session id and the chosen
			// friend ids. The return code from the Api call goes unchanged to onPostExecute.
			int result = api.shareTask(fdList.getUserId(), fdList.getUserPassword(),
					session_id, friend_lists);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only code 0 counts as success; any other value shows share_send_failed. The dialog
			// is already dismissed by now, so the toast uses the context that was passed in.
			if (result == 0) {
				isShare = true;
				Toast.makeText(context, context.getString(R.string.share_send_ok), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, context.getString(R.string.share_send_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
