/*
 * Collects feedback text and submits it from the action bar button. Submitting builds a '+'-joined
 * string of timestamp, device id, model, country and the text, and stores it in
 * fdList.lastFeedback. It then starts a ServerAsyncTask with the handler and code 1108, unless the
 * typed text already appears in the stored last feedback. The handler closes the loading dialog
 * for every message, then shows it again for 1101 or shows a toast for 1109 or 1105. An
 * ExitReceiver for a custom action is registered in onCreate with this activity and unregistered
 * in onDestroy.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.ServerAsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.Locale;

public class FeedbackActivity extends Activity {
	Button btnCancel;
	EditText forsent;
	private Dialog progressDialog = null;
	private ExitReceiver exitReceiver;
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Because every message dismisses first, code 1104 sent by the cancel button or cancel
			// listener has no case of its own and just closes the dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
	
			case 1101:
				// 显示等待对话框
				if (progressDialog != null && !progressDialog.isShowing()) {
					// The dialog was dismissed just above, so 1101 always ends with it showing.
					progressDialog.show();

				}
				break;

			case 1109:
				Toast.makeText(FeedbackActivity.this, R.string.feedback_ok,
						Toast.LENGTH_SHORT).show();
				break;

			case 1105:
				Toast.makeText(FeedbackActivity.this, R.string.webservice_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; a second unregister without a register
		// would throw.
		unregisterReceiver(exitReceiver);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initActionBar();
		initview();
		// The receiver is handed this activity through aty before registration, so it has a target
		// when the exit action arrives.
		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);

	}

	
	public void initview() {
		forsent = (EditText) findViewById(R.id.forsent);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_process,
				null);
		// The dialog is built from v, so the cancel button must be looked up in v, not in the
		// activity layout.
		progressDialog = MyApp.createLoadingDialog(this, v, getResources()
				.getString(R.string.netwaiting));

		btnCancel = (Button) v.findViewById(R.id.dialog_negative_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(1104);
			}
		});

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(1104);

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired across these two lifecycle methods.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initActionBar() {

		ActionBar ab = getActionBar();
		// 定制自己的ActionBar

		ab.setCustomView(R.layout.actionbar_sendsuggestion);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		KitkatStyle.Translucent(this);

		Button back = (Button) findViewById(R.id.ActionBar_Back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.ActionBar_Title);
		title.setText(getString(R.string.Feedback));
		Button sendsuggestion = (Button) findViewById(R.id.ActionBar_sendsuggestion);
		sendsuggestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String context = forsent.getText().toString();
				// Only an empty field is rejected, with a hint toast; text made only of spaces
				// passes this check.
				if (context.length() < 1) {

					Toast.makeText(
							FeedbackActivity.this,
							getResources().getString(R.string.feedback_info),
							Toast.LENGTH_SHORT).show();
				} else {
					// Example: millis 123, device id dev1, model M1, country US and text "hi" give
					// "123+dev1+M1+US+hi".
					String feedbackInfo = String.valueOf(FindmeServices
							.getMillis(new Date()));
					FindmeDataList fdList = FindmeDataList.getFindmeDataList();

					feedbackInfo = feedbackInfo + "+" + fdList.getDeviceId();
					feedbackInfo = feedbackInfo + "+" + Build.MODEL;
					feedbackInfo = feedbackInfo + "+"
							+ Locale.getDefault().getCountry();
					feedbackInfo = feedbackInfo + "+" + context;

					Log.e("test", fdList.lastFeedback + " " + feedbackInfo);

					// The new text is searched for anywhere in the whole previous string. After
					// "123+dev1+M1+US+hi", typing "hi" or "US" sends nothing, while "hello" is
					// sent.
					if (fdList.lastFeedback == null
							|| fdList.lastFeedback.length() <= 0
							|| fdList.lastFeedback.indexOf(context) == -1) {
						// lastFeedback is replaced before the task starts, whatever the task's
						// outcome turns out to be.
						fdList.lastFeedback = feedbackInfo;
						// 发送消息要客户端发送Feedback用户信息
						ServerAsyncTask testTask = new ServerAsyncTask(handler);
						String[] param = { "1108" };
						testTask.execute(param);

					}
				}

			}
		});

    }
}
