/*
 * Lets a user ask for a password-reset email by typing a user name or email address. The
 * "activity" intent extra names the parent screen (splash or settings), and that choice sets both
 * the styling and how Back behaves. A text watcher marks the input valid once its trimmed length
 * reaches 4. The confirm button then shows a progress dialog and starts ForgetPasswordAsyncTask,
 * which reports the server result to the handler as a message code. The handler dismisses the
 * dialog, shows a toast and, on success, closes the screen. An ExitReceiver registered in onCreate
 * and unregistered in onDestroy lets a broadcast close the screen.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.OnlineEventsActivityProgressDialog;
import com.welmera.yeexm.util.ExitReceiver;
import com.umeng.analytics.MobclickAgent;

public class ForgetpasswdActivity extends Activity {
	private ProgressDialog waitProgessDialog;// 等待提示框
	private TextView forgetpwd_title;
	private EditText forgetpwd_username_email;
	private ImageView forgetpwd_username_email_check;// 验证是否符合输入要求
	private Button btn_forgetpwd;// 确认按钮
	private static final String SPLASH = "com.welmera.yeexm.SplashActivity";
	private static final String SET = "com.welmera.yeexm.SetActivity";
	/**
	 * Defaults to the splash parent when the intent has no "activity" extra, and is compared
	 * case-insensitively with SPLASH and SET.
	 */
	private String fromActivity = SPLASH; // 保存这个界面的父activity 有两个 分别是 SetActivity和SplashActivity
	/**
	 * Only initMethod and the text watcher's check write this flag, and modifyPassword reads it to
	 * decide whether to contact the server.
	 */
	private boolean isInputOk;// 是否符合输入要求

	private ExitReceiver exitReceiver; // 注册一个广播接收者关闭该界面

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of onCreate.
		unregisterReceiver(exitReceiver);
	}

	/**
	 * Built with the no-argument constructor on the thread that constructs the activity, so its
	 * cases can touch views even though the messages are sent from doInBackground.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each result case first dismisses the dialog that modifyPassword showed before
			// starting the task.
			case ForgetPasswordAsyncTask.SEND_OK: // 发送成功
				waitProgessDialog.dismiss();// 取消等待层
				Toast.makeText(ForgetpasswdActivity.this,
						getString(R.string.show_send_invite_ok),
						Toast.LENGTH_SHORT).show();
				forgetpwd_username_email.setText(null);
				ForgetpasswdActivity.this.finish();
				break;
			// The field is cleared so the user types again, and the text watcher then resets the
			// check icon and isInputOk.
			case ForgetPasswordAsyncTask.NO_USER: // 用户名或邮箱不存在
				waitProgessDialog.dismiss();// 取消等待层
				Toast.makeText(ForgetpasswdActivity.this,
						getString(R.string.forgetpassword_input_true_name_or_email),
						Toast.LENGTH_SHORT).show();
				forgetpwd_username_email.setText(null);
				break;
			// The input is kept here so the user can retry with the same text.
			case ForgetPasswordAsyncTask.SERVER_ERROR: // 服务器错误
				waitProgessDialog.dismiss();// 取消等待层
				Toast.makeText(ForgetpasswdActivity.this,
						getString(R.string.show_send_invite_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent getIntent = getIntent();
		// This must run before initAction and initView, because both read fromActivity to choose
		// the styling.
		if (getIntent.getStringExtra("activity") != null) {
			fromActivity = getIntent.getStringExtra("activity");
		}
		// initAction runs before setContentView, and in its non-splash branch it looks up the
		// custom action-bar views by id.
		initAction();
		setContentView(R.layout.activity_forgetpasswd);
		initView();
		initMethod();
		// 这里注册一个广播接收者
		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);
	}

	private void initMethod() {
		isInputOk = false;// 输入不正确
		forgetpwd_username_email.addTextChangedListener(forgetpwdTextWatcher);
		btn_forgetpwd.setOnClickListener(forgetListener);
	}

	/**
	 * 文本状态监听
	 */
	private TextWatcher forgetpwdTextWatcher = new TextWatcher() {
		// Holds the trimmed length from the most recent check.
		int count = 0;

		// 输入框文本更改时执行
		private void check() {
			String str_username = forgetpwd_username_email.getText().toString()
					.trim();
			if (str_username != null) {
				count = str_username.length();
			}

			if (count == 0) { // 判断是否可设为初始值
				forgetpwd_username_email_check.setImageDrawable(null);
				isInputOk = false;
			} else if (count < 4) { // 判断输入是否小于4位
				forgetpwd_username_email_check.setImageResource(R.drawable.cha);
				isInputOk = false;
			} else { // 输入正确
				forgetpwd_username_email_check.setImageResource(R.drawable.gou);
				isInputOk = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// check runs in all three callbacks, and the last one, afterTextChanged, sees the
			// final text, so isInputOk always matches what is shown.
			check(); // 更改之前
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			check();// 更改之中
		}

		@Override
		public void afterTextChanged(Editable s) {
			check();// 更改之后
		}
	};// 文本状态监听

	/**
	 * 点击确定按钮监听事件
	 */
	private View.OnClickListener forgetListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			modifyPassword();
		}
	};

	private void modifyPassword() {
		// Invalid input never reaches the server; instead a toast asks for a real name or email
		// and the field is cleared.
		if (isInputOk) {// 如果输入符合规范
			String safeCode = forgetpwd_username_email.getText().toString()
					.trim();
			// The dialog stays up until the handler receives one of the three result codes.
			waitProgessDialog.show();// 显示等待层
			ForgetPasswordAsyncTask forgetPassword = new ForgetPasswordAsyncTask(
					safeCode, handler);
			forgetPassword.execute();
		} else {
			Toast.makeText(ForgetpasswdActivity.this,
					getString(R.string.forgetpassword_input_true_name_or_email),
					Toast.LENGTH_SHORT).show();
			forgetpwd_username_email.setText(null);
		}
	}

	/*
	 * 友盟统计方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics agent so that sessions are timed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		forgetpwd_title = (TextView) findViewById(R.id.forgetpwd_title);
		btn_forgetpwd = (Button) findViewById(R.id.btn_forgetpwd);
		forgetpwd_username_email = (EditText) findViewById(R.id.forgetpwd_username_email);
		forgetpwd_username_email_check = (ImageView) findViewById(R.id.forgetpwd_username_email_check);
		// 对等待框进行初始化设置
		waitProgessDialog = new OnlineEventsActivityProgressDialog(this,
				getString(R.string.send_requesting));
		ImageView forget_pwd_bg = (ImageView) findViewById(R.id.forget_pwd_bg);
		TextView view_mail_tv = (TextView) findViewById(R.id.view_mail_tv);
		RelativeLayout forgetpwd_user_name_email_frame = (RelativeLayout) findViewById(R.id.forgetpwd_user_name_email_frame);

		// With the settings parent, the title and background image are hidden and the button,
		// label and frame switch to the settings colours. The splash parent keeps the layout
		// defaults.
		if (fromActivity.equalsIgnoreCase(SET)) {
			forgetpwd_title.setVisibility(View.GONE);
			btn_forgetpwd.setBackgroundResource(R.drawable.zi_button);
			btn_forgetpwd.setTextColor(Color.parseColor("#ffffff"));
			view_mail_tv.setTextColor(Color.parseColor("#58658b"));
			forget_pwd_bg.setVisibility(View.GONE);
			forgetpwd_user_name_email_frame.setBackgroundResource(R.drawable.frame_style);
		}
	}

	/*
	 * 初始化Action
	 */
	private void initAction() {
		ActionBar ab = getActionBar();
		// With the splash parent, the action bar is hidden and the window is made fully
		// translucent. Any other value gets a custom action bar with a title and a back button
		// that closes the screen with a slide animation.
		if (fromActivity.equalsIgnoreCase(SPLASH)) {
			ab.hide();
			KitkatStyle.FullTranslucent(this);
		} else {
			ab.setCustomView(R.layout.actionbar_normal);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			TextView ActionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
			ActionBar_Title.setText(
					getString(R.string.title_activity_forgetpasswd));
			Button ActionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
			ActionBar_Back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);
				}
			});
			KitkatStyle.Translucent(this);
		}
	}

	/*
	 * 监听Back返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// With the settings parent, Back finishes with the same slide animation as the action-bar
		// back button. Other keys, and every key under the splash parent, go to the default
		// handling.
		if (fromActivity.equalsIgnoreCase(SET)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
				consumed = false;
			} else {
				consumed = super.onKeyDown(keyCode, event);
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * 把发送修改密码邮箱放入线程执行
	 */
	public class ForgetPasswordAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Message codes sent to the handler; they only need to differ from one another.
		 */
		public static final int SEND_OK = 11111;
		public static final int NO_USER = 22222;
		public static final int SERVER_ERROR = 33333;

		private Api api;
		private String input;
		private Handler handler;

		public ForgetPasswordAsyncTask(String input, Handler handler) {
			this.handler = handler;
			this.input = input;
			api = new Api();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A server result of 0 becomes SEND_OK, -41 becomes NO_USER and any other value
			// becomes SERVER_ERROR, so each run sends exactly one message.
			int result = api.forgetPassword(input);
			if (result == 0)
				handler.sendEmptyMessage(ForgetPasswordAsyncTask.SEND_OK);
			else if (result == -41)
				handler.sendEmptyMessage(ForgetPasswordAsyncTask.NO_USER);
			else
				handler.sendEmptyMessage(ForgetPasswordAsyncTask.SERVER_ERROR);
			return null;
		}
	}// ForgetPasswordAsyncTask内部类
}
