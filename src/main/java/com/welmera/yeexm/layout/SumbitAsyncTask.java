/*
 * Accepts or rejects one pending friend request on a background thread while a wait dialog is
 * shown. The request is found by its index in requestList. On success the user's status is
 * updated, the entry is removed, message 1 is sent to the handler and the data is saved; on
 * failure only a toast appears.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.RequestUser;

import java.util.List;

class SumbitAsyncTask extends AsyncTask<Integer, Void, Boolean> {
	public static int SUMBIT_ACCEPT = 1;
	public static int SUMBIT_REJECT = 2;
	private Api api;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the UI
	 * thread.
	 */
	private int action;
	private FindmeDataList fdList;
	private RequestUser user;
	private List<RequestUser> requestList, historyList;
	private int position;
	private DialogWait dialog;
	private Handler handler;
	private Context context;
	private RequestAdapter.ViewHolder holder;

	public SumbitAsyncTask(RequestUser user, int position,
			FindmeDataList fdList, List<RequestUser> requestList,
			List<RequestUser> historyList, RequestAdapter.ViewHolder holder, Context context,
			DialogWait dialog, Handler handler) {
		super();
		this.user = user;
		this.fdList = fdList;
		this.requestList = requestList;
		this.historyList = historyList;
		this.holder = holder;
		this.dialog = dialog;
		this.position = position;
		api = new Api();
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.cancel();

		if (result) {
			if (action == SUMBIT_ACCEPT) {
				user.setStatus(RequestUser.STATUS_ACCEPT);
			} else {
				user.setStatus(RequestUser.STATUS_REJECT);
			}
			// Removes by index, so position must still point at this request when the result
			// arrives.
			requestList.remove(position);
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
			FindmeDataList.SaveObjectData();
			System.out.println("清空");
		} else {
			Toast.makeText(context, context.getString(R.string.accept_failed),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Boolean doInBackground(Integer... params) {

		int user_id = fdList.getUserId();
		String user_pwd = fdList.getUserPassword();
		Boolean b;
		// Only SUMBIT_ACCEPT accepts; any other first argument, including SUMBIT_REJECT, rejects.
		// In both cases a server result of 0 counts as success.
		if (params[0] == SUMBIT_ACCEPT) {
			action = SUMBIT_ACCEPT;
			int result = api.acceptFriend(user_id, user_pwd, requestList.get(
					position).getUser_Id());
			if (result == 0) {
				b = true;
			} else {
				b = false;
			}
		} else {
			action = SUMBIT_REJECT;
			int result = api.rejectFriend(user_id, user_pwd, requestList.get(
					position).getUser_Id());
			if (result == 0) {
				b = true;
			} else {
				b = false;
			}
		}
		return b;
	}
}
