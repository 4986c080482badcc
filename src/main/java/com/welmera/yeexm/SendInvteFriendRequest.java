/*
 * Sends a friend invitation for one user id in the background while a wait dialog is shown, then
 * reports the outcome to a Handler. The server result is mapped to a message code: 0 becomes 256,
 * -22 becomes 257 and any other value becomes 258.
 */
package com.welmera.yeexm;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.DialogWait;
import com.welmera.yeexm.util.FindmeDataList;

class SendInvteFriendRequest extends AsyncTask<Void, Void, Integer> {
	private Api api;
	private Handler handler;
	private FindmeDataList fdList;
	private DialogWait d;
	private int user_id;

	public SendInvteFriendRequest(Handler handler, FindmeDataList fdList,
			DialogWait d, int user_id) {
		this.handler = handler;
		this.fdList = fdList;
		this.d = d;
		this.user_id = user_id;
		api = new Api();
	}

	@Override
	protected void onPreExecute() {
		d.show();
	}

	@Override
	protected void onPostExecute(Integer result) {
		Message msg = new Message();
		// The dialog is dismissed before the message is posted, whatever the result.
		d.cancel();
		if (result == 0) {
			msg.what = 256;
			handler.sendMessage(msg);
		} else if (result == -22) {
			msg.what = 257;
			handler.sendMessage(msg);
		} else {
			msg.what = 258;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = api.inviteFriend(fdList.getUserId(),
				fdList.getUserPassword(), user_id);
		return result;
	}
}
