/*
 * Drives the login screen. It checks the user name and password lengths as they are typed, then
 * checks the network and whether a location fix or a region choice exists, and then runs
 * LoginAsyncTask off the UI thread. The task hashes the password, calls Api.login, stores the
 * returned profile in the shared FindmeDataList singleton and reports a result code through the
 * activity's Handler, which shows a toast or moves to another screen. The "activity" extra names
 * the caller and sets the action bar, the styling, the back key and what happens on success.
 * Receivers are paired with lifecycle callbacks so broadcasts only reach a live activity.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.OnlineEventsActivityProgressDialog;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;
import com.welmera.yeexm.util.OtherUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {

	private Button btn_register, btn_login, btn_user_pwd_clean,
			btn_user_name_clean;
	private EditText login_username, login_userpassword;
	private TextView login_title;
	private LinearLayout login_forget_password;
	/**
	 * Set only by the two TextWatchers: the name needs at least 4 characters and the password at
	 * least 6. Both must be true before the login button does more than show a toast.
	 */
	private boolean isUserNameOk, isUserPwdOk;
	private ProgressDialog loginProgressDialog;
	/**
	 * Defaults to the splash screen, and onCreate replaces it when the "activity" extra is
	 * present. It is compared case-insensitively against SET and SPLASH throughout the class.
	 */
	private String fromActivity = "com.welmera.yeexm.SplashActivity";
	/**
	 * Becomes true only when the location-success broadcast arrives. While it is false, pressing
	 * login shows checkLocationDialog instead of logging in.
	 */
	private boolean isGetLocation = false;
	private BroadcastReceiver locationBroadcastReceiver;
	private IntentFilter intentFilter;
	private AlertDialog checkLocationDialog;
	private static final String SET = "com.welmera.yeexm.SetActivity";
	private static final String SPLASH = "com.welmera.yeexm.SplashActivity";
	/**
	 * Latest task started by login(), kept so that the cancel broadcast can reach it.
	 */
	private LoginAsyncTask task;
	/**
	 * Created during construction on the UI thread, so it handles the codes posted by
	 * LoginAsyncTask and loginListener on the main looper, where toasts and navigation are
	 * allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LoginAsyncTask.LOGIN_USER_OR_PWD_ERROR:
				Toast.makeText(
						LoginActivity.this,
						getString(R.string.login_input_true_name_or_pwd),
						Toast.LENGTH_SHORT).show();
				break;
			case LoginAsyncTask.LOGIN_SERVER_ERROR:
				Toast.makeText(LoginActivity.this,
						getString(R.string.splash_NoNetworkNotificationContent),
						Toast.LENGTH_SHORT).show();
				break;
			case LoginAsyncTask.LOGIN_OK:

				// Coming from the splash screen, success opens MainActivityTest and closes this
				// screen. From any other caller, it shows a toast and slides back to that caller.
				if (fromActivity.equalsIgnoreCase(SPLASH)) {
					setResult(RESULT_OK);
					Intent intent = new Intent(LoginActivity.this,
							MainActivityTest.class);
					startActivity(intent);
					FindmeDataList.SaveObjectData();
					finish();
				} else {
					Toast.makeText(LoginActivity.this,
							getString(R.string.login_success),
							Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.push_right_out,
							R.anim.push_right_in);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Shared by both buttons of checkLocationDialog. The negative button marks the user as in
	 * China and the positive button marks them as elsewhere. Either way the choice is persisted
	 * and login starts at once, without waiting for a location fix.
	 */
	private DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int witch) {
			switch (witch) {
			case DialogInterface.BUTTON_NEGATIVE:// 是CN
				Log.e("test", "p");
				FindmeDataList.getFindmeDataList().setChina(true);
				break;
			case DialogInterface.BUTTON_POSITIVE:// 不是CN
				Log.e("test", "n");
				FindmeDataList.getFindmeDataList().setChina(false);
				break;

			}
			FindmeDataList.SaveObjectData();
			login();
		}
	};
	/**
	 * Lets the progress dialog's END_NET_CONNECT broadcast cancel the running task. It is
	 * registered for the activity's whole lifetime, in onCreate, and removed in onDestroy.
	 */
	private BroadcastReceiver loginCancelReceicer = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (task != null)
				task.cancel(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getStringExtra("activity") != null) {
			fromActivity = intent.getStringExtra("activity");
		}

		initActionBar();
		setContentView(R.layout.activity_login);
		initView();
		initMethod();
		initData();
		setReceiver();

	}

	private void startGetLocation() {
		Log.e("startGetLocation", "startGetLocationOnce");
		MyApp.getInstance().startGaodeLocationOnce();
	}

	/**
	 * Builds the receiver and its filter only once and reuses them afterwards. Every call
	 * registers again and asks for one location fix, so each resume triggers a new request. The
	 * region flag that the receiver logs is read from FindmeDataList, not from the intent.
	 */
	private void registerLocationGetReceiver() {
		if (locationBroadcastReceiver == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.welmera.yeexm.location.get.success");
			locationBroadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					isGetLocation = true;
					Log.e("getLocation:",
							"isChina:"
									+ FindmeDataList.getFindmeDataList()
											.isChina());
				}
			};
		}
		registerReceiver(locationBroadcastReceiver, intentFilter);
		startGetLocation();
	}

	private void unregisterLocationGetReceiver() {
		if (locationBroadcastReceiver != null)
			unregisterReceiver(locationBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		registerLocationGetReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		unregisterLocationGetReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopReceiver();
	}

	private void setReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(OnlineEventsActivityProgressDialog.END_NET_CONNECT);
		registerReceiver(loginCancelReceicer, filter);
	}

	private void stopReceiver() {
		unregisterReceiver(loginCancelReceicer);
	}

	/**
	 * Request code 0 is used for both the register and forgot-password screens. When either
	 * returns RESULT_OK, this screen closes as well.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (fromActivity.equalsIgnoreCase(SET) && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Pre-fills the last stored user name. The watchers are attached by then, so setText runs
	 * userNameTextWatcher, and a stored name of 4 or more characters already counts as valid.
	 */
	private void initData() {
		String old_user_name = FindmeDataList.getFindmeDataList().getUserName();
		if (old_user_name != null) {
			login_username.setText(old_user_name);
		}
	}

	private void initMethod() {

		isUserNameOk = false;
		isUserPwdOk = false;
		login_username.addTextChangedListener(userNameTextWatcher);
		login_userpassword.addTextChangedListener(userPwdTextWatcher);
		login_username.setOnFocusChangeListener(userNameFocusListener);
		login_userpassword.setOnFocusChangeListener(userPwdFocusListener);
		btn_login.setOnClickListener(loginListener);
		btn_user_name_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login_username.setText(null);
			}
		});
		btn_user_pwd_clean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login_userpassword.setText(null);
			}
		});
		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toRegActivity = new Intent(LoginActivity.this,
						RegActivity.class);
				// RegActivity is given this class's name as its caller, not fromActivity.
				toRegActivity.putExtra("activity", LoginActivity.class.getName());
				startActivityForResult(toRegActivity, 0);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		login_forget_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toForgetPasswordActivity = new Intent(LoginActivity.this,
						ForgetpasswdActivity.class);
				toForgetPasswordActivity.putExtra("activity", fromActivity);
				// From settings, the forgot-password screen is started plainly. Otherwise it is
				// started for a result, so its RESULT_OK closes this screen through
				// onActivityResult.
				if (fromActivity.equalsIgnoreCase(SET)) {
					startActivity(toForgetPasswordActivity);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					startActivityForResult(toForgetPasswordActivity, 0);
				}
			}
		});
	}

	private void login() {
		// Both fields are trimmed before sending, while the length checks count the untrimmed
		// text. For example, " abc " has 5 characters and passes the name check, but "abc" is
		// sent.
		String user_name = login_username.getText().toString().trim();
		String user_pwd = login_userpassword.getText().toString().trim();
		String device_id = MyApp.getPhoneDeviceId();

		task = new LoginAsyncTask(user_name, user_pwd, device_id, handler,
				loginProgressDialog);
		task.execute();
	}

	/**
	 * Runs the network login off the UI thread. doInBackground returns 1 for success, -1 for an
	 * empty or null response, and -99 for a server-reported failure or a cancellation part-way
	 * through. onPostExecute maps these to the message codes below.
	 */
	public class LoginAsyncTask extends AsyncTask<Void, Void, Integer> {
		private String user_name, user_pwd, device_id, user_pwd_md5;
		private Api api;
		private FindmeDataList fdList;
		private Handler handler;
		private ProgressDialog progressDialog;
		private List<Map<String, String>> data;
		private String alias_name, user_email;
		private int user_id;
		/**
		 * Message codes for the activity's handler. They are separate from the 1/-1/-99 values
		 * returned by doInBackground.
		 */
		public static final int LOGIN_OK = 1111;
		public static final int LOGIN_USER_OR_PWD_ERROR = 4444;
		public static final int LOGIN_SERVER_ERROR = 5555;

		public LoginAsyncTask(String user_name, String user_pwd,
				String device_id, Handler handler, ProgressDialog progressDialog) {
			this.user_name = user_name;
			this.user_pwd = user_pwd;
			this.device_id = device_id;
			this.handler = handler;
			this.progressDialog = progressDialog;
			api = new Api();
			fdList = FindmeDataList.getFindmeDataList();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The one dialog shared by the activity is shown before the request and dismissed in
			// onPostExecute, whatever the result.
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// A cancelled task sends no message, so the handler never hears about it.
			if (!isCancelled()) {
				if (result == 1) {
					// The session is stored only on result 1. The MD5 of the password is kept
					// rather than the plain text, and everything is persisted before LOGIN_OK so
					// the next screen can read it.
					fdList.setisLogin(true);
					fdList.setUserName(user_name);
					fdList.setUserPassword(user_pwd_md5);
					fdList.setUserAliasName(alias_name);
					fdList.setUserEmail(user_email);
					fdList.setUser_Id(user_id);
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(LOGIN_OK);
				} else if (result == -1) {
					handler.sendEmptyMessage(LOGIN_USER_OR_PWD_ERROR);
				} else if (result == -99) {
					handler.sendEmptyMessage(LOGIN_SERVER_ERROR);
				}

			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			user_pwd_md5 = MD5Util.getStringMd5(user_pwd);
			data = api.login(user_name, user_pwd_md5, device_id, fdList.isChina());
			// A null response, or a cancellation before processing starts, falls through to the
			// final return of -1.
			if (data != null && !isCancelled()) {
				
				if (data.isEmpty()) {// 返回为空（用户名或密码错误）
					return -1;
				} else {// 返回用户信息data
					Map<String, String> info = data.get(0);
					// Any "failed" key in the first map marks a server-side error and yields -99,
					// whatever its value.
					String failed = info.get("failed");
					if (failed != null) // 服务端返回失败信息
					{
						return -99;
					} else if (data == null || data.isEmpty())
					{
						return -1;
					} else {
						boolean image;
						// The code expects the first map to hold headimage, user_id and
						// need_update_push_id, and user_id must parse as an int. A headimage value
						// ending in "1" means the account has a head image.
						if (info.get("headimage").endsWith("1"))
							image = true;
						else
							image = false;
						
						alias_name = info.get("user_alias");
						user_id = Integer.parseInt(info.get("user_id"));
						user_email = info.get("user_email");
						
						// A stored id of 0 means no earlier login. If a different non-zero id
						// logged in before, the cached friends, requests and task list are
						// cleared. For example, stored 12 and new 15 clears them, while stored 0
						// or 12 with new 12 keeps them.
						int oldUserId = fdList.getUserId();
						if (oldUserId != 0) {
							if (oldUserId != user_id) {// 现在登录帐号与上一次登录帐号不同，需要清空缓存数据
								fdList.setFriends(null);
								fdList.setRequestInfos(null);
								fdList.setUserTaskList(null);
							}
						}
						
						if (!isCancelled()) {
							// When the server asks for a push id update, both stored push ids are
							// read from preferences, defaulting to an empty string, and are only
							// printed here.
							if (info.get("need_update_push_id").equalsIgnoreCase("yes")) {
								String baiduPushCode = MyApp.getPreference(
										MyApp.getInstance()
												.getApplicationContext(),
										"baidu_push")
										.getString("baidu_push_id", "");
								System.out.println(baiduPushCode);
								String googleId = MyApp
										.getPreference(
												MyApp.getInstance()
														.getApplicationContext(),
												"com.google.android.gcm")
										.getString("regId", "");
								System.out.println(googleId);
							}
							
							if (image && !isCancelled()) {
								// Head images are cached under strParentFolder/img/ with the user
								// id as the file name. The download runs only when that file is
								// missing; for example, user 42 maps to img/42.
								String path = MyApp.strParentFolder + "/img/";
								File imgPath = new File(path);
								if (!imgPath.exists() && !imgPath.isDirectory())// 头像目录不存在，需要创建
									imgPath.mkdir();
								File headimage = new File(path + user_id);
								if (!headimage.exists() && !headimage.isFile())// 本地没有加载过头像，需要加载头像
									api.getHeadImage(path, user_id);	
							}

							return 1;
						} else
							return -99;
					}
				}

			}
			return -1;
		}

	}

	private void initView() {
		login_title = (TextView) findViewById(R.id.login_title);
		login_username = (EditText) findViewById(R.id.login_username);
		login_userpassword = (EditText) findViewById(R.id.login_userpassword);
		btn_user_name_clean = (Button) findViewById(R.id.btn_user_name_clean);
		btn_user_pwd_clean = (Button) findViewById(R.id.btn_user_pwd_clean);
		login_forget_password = (LinearLayout) findViewById(R.id.login_forget_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);

		ImageView login_bg = (ImageView) findViewById(R.id.login_bg);
		RelativeLayout login_user_name_frame = (RelativeLayout) findViewById(R.id.login_user_name_frame);
		RelativeLayout login_user_pwd_frame = (RelativeLayout) findViewById(R.id.login_user_pwd_frame);
		TextView view_mail_tv = (TextView) findViewById(R.id.view_mail_tv);
		// One dialog instance is created per activity and handed to every LoginAsyncTask.
		loginProgressDialog = new OnlineEventsActivityProgressDialog(this,
				getString(R.string.login_login_wait));
		// Styling for the settings caller: hides the background image and title, restyles the
		// input frames and login button, and shows the register button.
		if (fromActivity.equalsIgnoreCase(SET)) {
			login_bg.setVisibility(View.GONE);
			login_title.setVisibility(View.GONE);
			login_user_name_frame.setBackgroundResource(R.drawable.frame_style);
			login_user_pwd_frame.setBackgroundResource(R.drawable.frame_style);
			btn_login.setBackgroundResource(R.drawable.zi_button);
			btn_login.setTextColor(Color.parseColor("#ffffff"));
			view_mail_tv.setTextColor(Color.parseColor("#58658b"));
			btn_register.setVisibility(View.VISIBLE);
		}
		// Shown when login is pressed before any location fix. Back and outside touches cannot
		// dismiss it, so the user must pick a region, and that choice starts the login.
		checkLocationDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.login_activity_title))
				.setMessage(getString(R.string.select_map_dialog_message))
				.setPositiveButton(getString(R.string.select_map_dialog_other),
						onDialogClickListener)
				.setNegativeButton(getString(R.string.select_map_dialog_china),
						onDialogClickListener).create();
		checkLocationDialog.setCancelable(false);
		checkLocationDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * From the splash screen, the action bar is hidden and the window is made fully translucent.
	 * Otherwise a custom bar is shown, with a title and a back button that closes the screen with
	 * the right-slide animation.
	 */
	private void initActionBar() {
		ActionBar ab = getActionBar();
		if (fromActivity.equalsIgnoreCase(SPLASH)) {
			ab.hide();
			KitkatStyle.FullTranslucent(this);
		} else {
			ab.setCustomView(R.layout.actionbar_normal);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			TextView ActionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
			ActionBar_Title.setText(getString(R.string.title_activity_setlogin));
			Button ActionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
			ActionBar_Back.setOnClickListener(new OnClickListener() {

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

	/**
	 * The clear button shows only while the field has focus and contains text. Losing focus always
	 * hides it.
	 */
	private OnFocusChangeListener userNameFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String username;
			int count = 0;
			username = login_username.getText().toString();
			if (username != null) {
				count = username.length();
			}
			if (hasFocus) {
				if (count > 0) {
					btn_user_name_clean.setVisibility(View.VISIBLE);
				} else {
					btn_user_name_clean.setVisibility(View.GONE);
				}
			} else {
				btn_user_name_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same rule as userNameFocusListener, applied to the password field.
	 */
	private OnFocusChangeListener userPwdFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			String userpwd;
			int count = 0;
			userpwd = login_userpassword.getText().toString();
			if (userpwd != null) {
				count = userpwd.length();
			}
			if (hasFocus) {
				if (count > 0) {
					btn_user_pwd_clean.setVisibility(View.VISIBLE);
				} else {
					btn_user_pwd_clean.setVisibility(View.GONE);
				}
			} else {
				btn_user_pwd_clean.setVisibility(View.GONE);
			}
		}
	};

	private OnClickListener loginListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: network first, where no network reuses the server-error toast;
			// then the field lengths; then location. login() runs directly only when all three
			// pass.
			if (getNetworkStatus()) {
				if (isUserNameOk && isUserPwdOk) {
					if (isGetLocation) {
						login();
					} else {
						checkLocationDialog.show();
					}
				} else {
					Toast.makeText(LoginActivity.this,
							getString(R.string.login_input_true_name_or_pwd),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				handler.sendEmptyMessage(LoginAsyncTask.LOGIN_SERVER_ERROR);
			}

		}
	};

	/**
	 * check() runs on all three callbacks and re-reads the field each time, so count is
	 * overwritten rather than added up. Six or more characters marks the password valid: 5 gives
	 * false, 6 gives true.
	 */
	private TextWatcher userPwdTextWatcher = new TextWatcher() {
		int count = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			check();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			check();
		}

		@Override
		public void afterTextChanged(Editable s) {
			check();
		}

		private void check() {
			String userpwd = login_userpassword.getText().toString();
			if (userpwd != null) {
				count = userpwd.length();
			}
			if (count < 6) {
				isUserPwdOk = false;
			} else {
				isUserPwdOk = true;
			}
			if (count > 0) {
				btn_user_pwd_clean.setVisibility(View.VISIBLE);
			} else {
				btn_user_pwd_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Same logic as userPwdTextWatcher, but the name needs at least 4 characters, so 3 gives false
	 * and 4 gives true.
	 */
	private TextWatcher userNameTextWatcher = new TextWatcher() {
		int count = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			check();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			check();
		}

		@Override
		public void afterTextChanged(Editable s) {
			check();
		}

		private void check() {
			String name = login_username.getText().toString();
			if (name != null) {
				count = name.length();
			}
			if (count < 4) {
				isUserNameOk = false;
			} else {
				isUserNameOk = true;
			}
			if (count > 0) {
				btn_user_name_clean.setVisibility(View.VISIBLE);
			} else {
				btn_user_name_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Returns true only when the whole string is one or more ASCII letters, digits or CJK
	 * ideographs in the U+4E00–U+9FA5 range. An empty string fails; "ab12" passes and "ab_1"
	 * fails.
	 */
	public static boolean checkIsUserName(String s) {

		String regex = "([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])+";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(s);

		return m.matches();
	}

	/**
	 * Holds the last value from OtherUtil.checkNetworkStatus. 0x00 is treated as no network, and
	 * any other value as connected.
	 */
	public int networkStatus = 0x00;

	public boolean getNetworkStatus() {
		boolean result;

		networkStatus = OtherUtil.checkNetworkStatus(this);
		Log.e("test", "****getNetworkStatus " + networkStatus);
		if (networkStatus != 0x00) {
			Log.e("test", "****return true ");
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
