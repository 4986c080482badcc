/*
 * Sends a friend invitation for one user id on a background thread, using the stored user id and
 * password. It then replaces the row's button with a status text chosen by the server's result
 * code.
 */
package com.welmera.yeexm.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmera.yeexm.R;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;

class SendAddFriendFromRecommend extends AsyncTask<Void, Void, Integer> {
	private Button button;
	private FindmeDataList fdList;
	private Api api;
	private int friend_id;
	private TextView tv_status;
	private Context context;

	public SendAddFriendFromRecommend(Button button, TextView tv_status,
			int friend_id, Context context) {
		super();
		this.button = button;
		this.friend_id = friend_id;
		this.tv_status = tv_status;
		this.context = context;
		this.api = new Api();
		this.fdList = FindmeDataList.getFindmeDataList();
	}

	@Override
	protected void onPostExecute(Integer result) {
		button.setVisibility(View.INVISIBLE);
		tv_status.setVisibility(View.VISIBLE);
		// Result 0 shows the waiting text, -22 a second waiting text, and any other code the
		// failed text; the button is hidden in every case.
		if (result == 0) {
			tv_status.setText(context.getString(R.string.wait_verify));
		} else if (result == -22) {
			tv_status.setText(context.getString(R.string.wait_verify_again));
		} else {
			tv_status.setText(context.getString(R.string.wait_verify_failed));
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int result = api.inviteFriend(fdList.getUserId(),
				fdList.getUserPassword(), friend_id);
		return Integer.valueOf(result);
	}
}
