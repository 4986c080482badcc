/*
 * A progress dialog that neither outside taps nor the standard cancel path can close. Pressing
 * Back dismisses it and broadcasts END_NET_CONNECT to any receiver registered for that action.
 */
package com.welmera.yeexm.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

public class OnlineEventsActivityProgressDialog extends ProgressDialog {
	public static final String END_NET_CONNECT = "com.welmera.yeexm.end_net_connect";
	private Context context;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// With setCancelable(false) the default Back handling does not cancel, so this explicit
		// dismiss is what closes the dialog.
		dismiss();
		context.sendBroadcast(new Intent(END_NET_CONNECT));
		System.out.println("end_net_connect");
	}

	public OnlineEventsActivityProgressDialog(Context context, String Message) {
		super(context);
		this.context = context;
		this.setMessage(Message);
		// 点击外围不取消对话框
		this.setCanceledOnTouchOutside(false);
		// 按下返回键和搜索键不能取消对话框
		this.setCancelable(false);
	}

}
