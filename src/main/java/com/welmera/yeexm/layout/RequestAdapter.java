/*
 * Feeds friend requests into a list, one row per RequestUser in requestList, reusing row views
 * through ViewHolder. Each row shows the sender's name and alias, then either accept and reject
 * buttons for a waiting request or a text for an answered one. A tap starts a SumbitAsyncTask,
 * which is handed the request, its position, both lists, fdList, the row holder, a wait dialog and
 * the handler. The avatar comes from img/<id>, else img/tmp/<id>, else a background download into
 * img/tmp.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.RequestUser;

import java.io.File;
import java.util.List;

public class RequestAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Only requestList drives the rows; historyList is not read here and is only passed on to each
	 * SumbitAsyncTask.
	 */
	private List<RequestUser> requestList, historyList;
	private Context context;
	private FindmeDataList fdList;
	private Handler handler;

	public RequestAdapter(List<RequestUser> requestList, List<RequestUser> historyList,
			Context context, FindmeDataList fdList, Handler handler) {
		super();
		this.requestList = requestList;
		this.historyList = historyList;
		this.context = context;
		this.fdList = fdList;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return requestList.size();
	}

	@Override
	public Object getItem(int position) {
		return requestList.get(position);

	}

	/**
	 * The row id is the sender's user id rather than the position; e.g. a request from user 42 at
	 * row 0 has id 42.
	 */
	@Override
	public long getItemId(int position) {
		RequestUser r = requestList.get(position);
		return r.getUser_Id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.request_list_style, null);
			holder.btn_accept = (Button) convertView
					.findViewById(R.id.btn_accept);
			holder.btn_reject = (Button) convertView
					.findViewById(R.id.btn_reject);
			holder.iv_request_headimage = (ImageView) convertView
					.findViewById(R.id.iv_request_headimage);
			holder.ll_status0 = (LinearLayout) convertView
					.findViewById(R.id.ll_status0);
			holder.tv_request_user_alias = (TextView) convertView
					.findViewById(R.id.tv_request_user_alias);
			holder.tv_request_user_name = (TextView) convertView
					.findViewById(R.id.tv_request_user_name);
			holder.tv_status1and2 = (TextView) convertView
					.findViewById(R.id.tv_status1and2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// every row is bound to its request, a reused one as well
		final RequestUser user = requestList.get(position);
		holder.tv_request_user_name.setText(user.getUser_Name());
		holder.tv_request_user_alias.setText(user.getUser_Alias());
		/**
		 * 分三种情况，等待中则显示按钮，已接受显示“已接受”，其余显示“已拒绝”
		 */
		int status = user.getStatus();
		// For a waiting row, a new wait dialog and task are built on every bind, so a recycled
		// view's buttons always act on the request it currently shows.
		if (status == RequestUser.STATUS_WAIT) {
			holder.ll_status0.setVisibility(View.VISIBLE);
			holder.tv_status1and2.setVisibility(View.GONE);
			final DialogWait dialog = new DialogWait(context,
					R.style.theme_simple_dialog, context
							.getString(R.string.accepting));
			final SumbitAsyncTask submit = new SumbitAsyncTask(
					requestList.get(position), position, fdList,
					requestList, historyList, holder, context, dialog,
					handler);
			// One listener serves both buttons and tells them apart by view id, passing
			// SUMBIT_ACCEPT or SUMBIT_REJECT to the same task.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.btn_accept: {
						submit.execute(SumbitAsyncTask.SUMBIT_ACCEPT);
						break;
					}
					case R.id.btn_reject: {
						submit.execute(SumbitAsyncTask.SUMBIT_REJECT);
						break;
					}
					}
				}
			};
			holder.btn_accept.setOnClickListener(listener);
			holder.btn_reject.setOnClickListener(listener);
		} else if (status == RequestUser.STATUS_ACCEPT) {
			// Both visibilities are set in every branch, because a recycled row may come from a
			// waiting request with its buttons still showing.
			holder.ll_status0.setVisibility(View.GONE);
			holder.tv_status1and2.setVisibility(View.VISIBLE);
			holder.tv_status1and2.setText(context
					.getString(R.string.accepted));
		} else {
			holder.ll_status0.setVisibility(View.GONE);
			holder.tv_status1and2.setVisibility(View.VISIBLE);
			holder.tv_status1and2.setText(context
					.getString(R.string.rejected));
		}
		/**
		 * 获取头像
		 */
		String path = MyApp.strParentFolder + "/img/";
		// The saved avatar wins over the temporary one; e.g. user 42 is looked up at img/42 first,
		// then at img/tmp/42.
		File headFile = new File(path + user.getUser_Id());
		File tmpHeadFile = new File(path + "tmp/" + user.getUser_Id());
		// a download ends in this view only while it shows the same user
		holder.iv_request_headimage.setTag(user.getUser_Id());
		if (headFile.exists() && headFile.isFile()) {
			Bitmap head = BitmapFactory.decodeFile(headFile.toString());
			holder.iv_request_headimage.setImageBitmap(head);

		} else if (tmpHeadFile.exists() && tmpHeadFile.isFile()) {
			Bitmap head = BitmapFactory.decodeFile(tmpHeadFile.toString());
			holder.iv_request_headimage.setImageBitmap(head);
		} else {
			// Neither file exists, so img/tmp is created if needed and the avatar is
			// downloaded there in the background; the default icon shows until then.
			holder.iv_request_headimage.setImageResource(R.drawable.friend_icon_default);
			File tmpPath = new File(path + "tmp");
			// File.mkdir creates only the last folder, so img must already exist for the tmp
			// folder, and with it the download target, to be made.
			if (!tmpPath.exists() || !tmpPath.isDirectory()) {
				tmpPath.mkdir();
			}
			GetRequestHeadimage get = new GetRequestHeadimage(
					holder.iv_request_headimage, tmpPath, user.getUser_Id());
			get.execute();
		}
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
	 * lookups. ll_status0 is shown for waiting requests, and tv_status1and2 for accepted or
	 * rejected ones.
	 */
	public static class ViewHolder {
		public ImageView iv_request_headimage;
		public TextView tv_request_user_name, tv_request_user_alias,
				tv_status1and2;
		public Button btn_accept, btn_reject;
		public LinearLayout ll_status0;
	}
}
