/*
 * Runs a sign-up screen: it checks the user name, password and optional email on the device, then
 * registers and signs in on a background task and stores the new account in the shared
 * FindmeDataList. register() validates the fields, posts any failures to handler, and starts
 * RegisterAsyncTask, which reports server outcomes to registerHandler on the main thread. A
 * location broadcast receiver is registered in onResume and removed in onPause. Until a location
 * arrives, pressing register first shows a non-cancelable dialog that records the map region
 * before register() runs. The launching screen, read from the "activity" extra, decides the action
 * bar style, the layout look, the back-key behaviour and where success leads.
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
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.OnlineEventsActivityProgressDialog;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegActivity extends Activity {

	/**
	 * Class names that are compared, ignoring case, with the "activity" extra to tell which screen
	 * opened this one.
	 */
	private static final String SPLASH = "com.welmera.yeexm.SplashActivity";
	private static final String Login = "com.welmera.yeexm.LoginActivity";
	
	// 注册请求
	private RegisterAsyncTask reg;

	/**
	 * Message codes for handler. 4444 and 5555 also appear as RegisterAsyncTask.REGISTER_FAILED
	 * and LOGIN_OK; they stay apart only because each set goes to a different handler, so a code
	 * must never be sent to the other handler.
	 */
	private static final int USER_NAME_TO_SHORT = 3333;
	private static final int USER_NAME_INVALID = 33333;
	private static final int USER_PWD_TO_SHORT = 4444;
	private static final int USER_EMAIL_INVALID = 5555;
	/**
	 * Minimum lengths, counted after trimming: a 3-character name or a 5-character password is
	 * rejected, while 4 and 6 pass.
	 */
	private static final int USER_NAME_LENGTH = 4;
	private static final int USER_PWD_LENGTH = 6;
	/**
	 * Sent by RegisterAsyncTask to registerHandler when Api.Register returns -10 or -9.
	 */
	private static final int USER_EXIST = 6666;
	private static final int USER_EMAIL_EXIST = 7777;

	private AutoCompleteTextView register_email;
	private EditText register_userpassword;
	private EditText register_username;
	private ImageView register_username_check;
	private ImageView register_user_password_check;
	private ImageView register_email_check;
	private Button btn_register;
	private ImageView register_bg;
	private ProgressBar user_name_progressbar;
	private ProgressBar user_email_progressbar;

	private Button btn_user_name_clean;
	private Button btn_user_pwd_clean;
	private Button btn_user_email_clean;
	private TextView tv_user_name_error;
	private TextView tv_user_pwd_error;
	private TextView tv_user_email_error;
	
	/**
	 * The default is replaced in onCreate by the "activity" extra, which is then compared with
	 * SPLASH and Login.
	 */
	private String fromActivity = SPLASH;

	private ProgressDialog waitDialog;

	private BroadcastReceiver locationBroadcastReceiver;
	private IntentFilter intentFilter;
	/**
	 * Set to true only by the location receiver and never set back to false here, so once a
	 * location has arrived, register taps skip the region dialog.
	 */
	private boolean isGetLocation = false;
	
	/**
	 * Built in initView, so it exists before the register button gets its listener in initMethod.
	 */
	private AlertDialog checkLocationDialog;
	
	/**
	 * Shows local validation failures. The handler is created during activity construction on the
	 * main thread, so messages queued from register() are handled after register() returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case USER_NAME_TO_SHORT:
				tv_user_name_error.setText(getString(R.string.register_user_name_to_short));
				register_username_check.setVisibility(View.VISIBLE);
				register_username_check.setImageResource(R.drawable.cha);
				System.out.println("过短");
				break;
			case USER_NAME_INVALID:
				tv_user_name_error.setText(getString(R.string.register_user_name_invalid));
				register_username_check.setVisibility(View.VISIBLE);
				register_username_check.setImageResource(R.drawable.cha);
				System.out.println("用户名非法");
				break;
			case USER_PWD_TO_SHORT:
				tv_user_pwd_error.setText(getString(R.string.register_user_pwd_to_short));
				register_user_password_check.setVisibility(View.VISIBLE);
				register_user_password_check.setImageResource(R.drawable.cha);
				System.out.println("密码太短");
				break;
			case USER_EMAIL_INVALID:
				tv_user_email_error.setText(getString(R.string.register_user_email_invalid));
				register_email_check.setVisibility(View.VISIBLE);
				register_email_check.setImageResource(R.drawable.cha);
				// An invalid email also hides the email clear button, which the other failure
				// cases leave alone.
				btn_user_email_clean.setVisibility(View.GONE);
				System.out.println("email非法");
				break;
			}
		}
	};

	/**
	 * Receives RegisterAsyncTask results that are sent from doInBackground on a worker thread.
	 * Because this handler belongs to the main thread, the toasts and view changes run there.
	 */
	private Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A registration followed by a failed automatic login shows the same network-error
			// toast as -1111, which the task sends when the server returns -99 or -98.
			case RegisterAsyncTask.LOGIN_PWD_OR_NAME_ERROR:// registered, but the login after it failed
			case -1111:
				// 网络错误
				Toast.makeText(getApplicationContext(),
						getString(R.string.register_network_error), Toast.LENGTH_SHORT)
						.show();
				break;
			case RegisterAsyncTask.REGISTER_FAILED:
				Toast.makeText(getApplicationContext(),
						getString(R.string.register_not_ok), Toast.LENGTH_SHORT).show();
				break;
			case RegisterAsyncTask.LOGIN_OK:

				// 注册成功跳转到主界面
				setResult(RESULT_OK);
				// When opened from the login screen, it only finishes, and the caller receives
				// RESULT_OK. Otherwise it opens MainActivityTest first so the user lands on the
				// main screen.
				if (!fromActivity.equalsIgnoreCase(Login)) {
					Intent toMainActivity = new Intent(RegActivity.this,
							MainActivityTest.class);
					startActivity(toMainActivity);
				}
				finish();
				break;
			case USER_EXIST:
				register_username_check.setVisibility(View.VISIBLE);
				register_username_check.setImageResource(R.drawable.cha);
				tv_user_name_error.setText(getString(R.string.register_user_name_exist));
				break;
			case USER_EMAIL_EXIST:
				register_email_check.setVisibility(View.VISIBLE);
				register_email_check.setImageResource(R.drawable.cha);
				tv_user_email_error.setText(getString(R.string.register_user_email_exist));
				break;
			}
		}
	};

	/**
	 * Shared by both buttons of checkLocationDialog. It stores the chosen map region, saves it,
	 * and then continues with register() whichever button was pressed.
	 */
	private DialogInterface.OnClickListener onDialogClickListener =new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which){
	        // The negative button carries the select_map_dialog_china label, so it sets isChina to
	        // true. The positive "other" button sets it to false.
	        case DialogInterface.BUTTON_NEGATIVE:
	        	Log.e("test", "p");
	        	FindmeDataList.getFindmeDataList().setChina(true);
	            break;
	            
	        case DialogInterface.BUTTON_POSITIVE:
				Log.e("test", "n");
	        	FindmeDataList.getFindmeDataList().setChina(false);
	            break;
	        }
			// Saved before register() so that RegisterAsyncTask's login reads the region just
			// chosen through fdList.isChina().
			FindmeDataList.SaveObjectData();
			register();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This may be null if the extra is absent. Every later equalsIgnoreCase call on it relies
		// on the caller supplying the extra.
		fromActivity = getIntent().getStringExtra("activity");
		System.out.println(fromActivity);
		// Runs before setContentView. The title and back button it looks up belong to the custom
		// action bar view it installs, not to activity_register.
		initActionBar();
		setContentView(R.layout.activity_register);
		// initView must come before initMethod, because the listeners are attached to the views
		// initView looks up.
		initView();
		initMethod();
		initData();
		
	}
	
	/**
	 * Asks MyApp for a single location fix. The success broadcast is what sets isGetLocation.
	 */
	private void startGetLocation() {
		Log.e("startGetLocation", "startGetLocationOnce");
    	MyApp.getInstance().startGaodeLocationOnce();    	
    }

	/**
	 * The receiver and filter are built once and reused. Registration itself happens on every
	 * call, which pairs with the unregister in onPause.
	 */
	private void registerLocationGetReceiver() {
		if (locationBroadcastReceiver == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("com.welmera.yeexm.location.get.success");
			
			locationBroadcastReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					// The receiver only records that a location arrived. It reads isChina just for
					// logging.
					isGetLocation = true;				
					Log.e("getLocation:", "isChina:" + FindmeDataList.getFindmeDataList().isChina());
				}
			};
		}
		
		// The receiver is registered before the fix is requested, so a quick success broadcast is
		// not missed.
		registerReceiver(locationBroadcastReceiver, intentFilter);
		startGetLocation();
	}

	/**
	 * Nothing happens if the receiver was never built.
	 */
	private void unregisterLocationGetReceiver() {
		if (locationBroadcastReceiver != null) {
			unregisterReceiver(locationBroadcastReceiver);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// 使用umeng进行统计，手动设置
		MobclickAgent.onResume(this);
		
		// Every resume re-registers the receiver and requests another location fix.
		registerLocationGetReceiver();

	}

	// 用于记录用户行为,与onResume()相对应，必须在onPause()中调用次方法，告知umeng已离开页面
	@Override
	protected void onPause() {
		// The receiver registered in onResume is removed here, so it is not left registered while
		// the screen is paused.
		super.onPause();
		MobclickAgent.onPause(this);
		// 注销定位广播接收器
		unregisterLocationGetReceiver();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		
		// 如果注册来自登陆界面，点击实体返回按钮跳回登录界面
		if (fromActivity.equalsIgnoreCase(Login)) {
			// When opened from the login screen, Back closes this screen with a slide-right
			// animation instead of the default handling.
			if (keyCode ==
					KeyEvent.KEYCODE_BACK) {
				finish();
				overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
				// Returns false without calling super, so the default back handling in Activity is
				// skipped for this key.
				result = false;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Pre-fills the user name with the device's line number, after getPhoneNumber has removed any
	 * country prefix. A null or empty number leaves the field blank.
	 */
	private void initData() {
		// 从系统中自动读取手机号作为默认注册名
		String phoneNumber = getPhoneNumber(MyApp.getInstance());
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			register_username.setText(phoneNumber);
		}
	}

	// 自定义方法
	private void initMethod() {

		// The text watchers clear the error text and tick icons as the user types. The focus
		// listeners show each clear button only while its field has focus and holds text.
		register_username.addTextChangedListener(userNameTextWatcher);
		register_username.setOnFocusChangeListener(userNameListener);
		register_userpassword.addTextChangedListener(userPwdWatcher);
		register_userpassword.setOnFocusChangeListener(userPwdChangeListener);
		register_email.addTextChangedListener(userEmailTextWatcher);
		register_email.setOnFocusChangeListener(emailChangeListener);
		register_email.setOnKeyListener(emailOnKeyListener);
		btn_register.setOnClickListener(registerListener);
		btn_user_name_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register_username.setText("");
			}
		});
		btn_user_pwd_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_userpassword.setText("");
			}
		});
		btn_user_email_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				register_email.setText("");
			}
		});

	}

	/**
	 * Validates all three fields without stopping at the first failure, so every error shows at
	 * once, and starts registration only if all pass.
	 */
	private void register() {
		
		// The clear buttons are hidden first so they do not overlap the tick or cross icons set
		// below.
		btn_user_name_clean.setVisibility(View.GONE);
		btn_user_pwd_clean.setVisibility(View.GONE);
		btn_user_email_clean.setVisibility(View.GONE);

		boolean isUserNameValid = false;
		boolean isUserPwdValid = false;
		boolean isUserEmailValid = false;

		String username = register_username.getText().toString().trim();
		String userpwd = register_userpassword.getText().toString().trim();
		// The email is trimmed and lower-cased before validation and before it is sent to the
		// server.
		String email = register_email.getText().toString().trim().toLowerCase();
		// 检查用户名长度
		if (username.length() < USER_NAME_LENGTH) {
			// The failure is posted rather than applied directly, so the error text and cross
			// appear after this method returns. A passing field gets its tick immediately.
			handler.sendEmptyMessage(USER_NAME_TO_SHORT);
		} else {
			// A name of 4 or more characters must also pass LoginActivity.checkIsUserName.
			// Otherwise USER_NAME_INVALID is shown.
			boolean isValidUserName = LoginActivity.checkIsUserName(username);
			if (isValidUserName) {
				isUserNameValid = true;
				register_username_check.setVisibility(View.VISIBLE);
				register_username_check.setImageResource(R.drawable.gou);
			} else {
				handler.sendEmptyMessage(USER_NAME_INVALID);
			}
		}
		// 检查密码长度
		if (userpwd.length() < USER_PWD_LENGTH) {
			handler.sendEmptyMessage(USER_PWD_TO_SHORT);
		} else {
			isUserPwdValid = true;
			register_user_password_check.setVisibility(View.VISIBLE);
			register_user_password_check.setImageResource(R.drawable.gou);
		}
		// 检查邮箱合法性
		if (email == null || email.length() == 0) {
			// The email is optional: an empty field counts as valid and shows no tick.
			isUserEmailValid = true;
		} else {
			if (checkIsEmail(email)) {
				isUserEmailValid = true;
				register_email_check.setVisibility(View.VISIBLE);
				register_email_check.setImageResource(R.drawable.gou);
			} else {
				handler.sendEmptyMessage(USER_EMAIL_INVALID);
			}
		}

		// Registration starts only when all three flags are true. Any failure leaves the failure
		// messages to handler.
		if (isUserNameValid && isUserPwdValid && isUserEmailValid) {
			
			
			// 执行异步注册
			String device_id = MyApp.getPhoneDeviceId();

			// One progress dialog is created on first use and reused for later attempts.
			if (waitDialog == null) {
				waitDialog = new OnlineEventsActivityProgressDialog(this,
						getString(R.string.register_registing));
			}
			// A fresh task is built on each attempt, because an AsyncTask instance can execute
			// only once.
			reg = new RegisterAsyncTask(username, userpwd, email, device_id,
					registerHandler, waitDialog);
			reg.execute();
		}

		
	}

	// 注册按钮
	private View.OnClickListener registerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doRegister();
		}
	};

	/**
	 * Until a location has been received, the user must pick a map region in checkLocationDialog.
	 * Its click listener then calls register().
	 */
	private void doRegister() {
		// 尚未获取到位置时先让用户选择地图区域
		
		if (isGetLocation) {
			register();
		} else {
	        checkLocationDialog.show();
		}
	}

	// 设置回车键
	private View.OnKeyListener emailOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter hides the email clear button and the soft keyboard, and it is consumed so it
			// never reaches the field. Other keys return false and pass through.
			boolean result = false;

			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				btn_user_email_clean.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				result = true;
			}
			return result;
		}
	};

	/**
	 * Opens a private preferences file through the application context rather than through this
	 * activity.
	 */
	private SharedPreferences getSharedPreferences(String name) {
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(name,MODE_PRIVATE);
		return sp;
	}

	/**
	 * All three callbacks run check(), which reads the field itself rather than the callback
	 * arguments.
	 */
	private TextWatcher userPwdWatcher = new TextWatcher() {

		// Holds the last measured length. The count parameters of the callbacks shadow it, but
		// check() uses this field.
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

		// Any edit removes the password error and tick, and the clear button is shown only while
		// the field holds text.
		private void check() {
			String userpwd = register_userpassword.getText().toString();
			if (userpwd != null) {
				count = userpwd.length();
			}
			tv_user_pwd_error.setText(null);
			register_user_password_check.setVisibility(View.GONE);
			if (count > 0) {
				btn_user_pwd_clean.setVisibility(View.VISIBLE);
			} else {
				btn_user_pwd_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Gaining focus hides the tick and shows the clear button if there is text. Losing focus
	 * always hides the clear button.
	 */
	private View.OnFocusChangeListener userPwdChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int count = 0;
			String userpwd = register_userpassword.getText().toString();
			if (userpwd != null) {
				count = userpwd.length();
			}
			if (hasFocus) {
				register_user_password_check.setVisibility(View.GONE);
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

	/**
	 * This works the same way as userPwdChangeListener, but for the user name field.
	 */
	private View.OnFocusChangeListener userNameListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int count = 0;
			String username = register_username.getText().toString();
			if (username != null) {
				count = username.length();
			}
			if (hasFocus) {
				register_username_check.setVisibility(View.GONE);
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
	 * Every edit clears the name error and tick, and it shows the clear button only while the
	 * field holds text.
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
			tv_user_name_error.setText(null);
			register_username_check.setVisibility(View.GONE);
			String username = register_username.getText().toString();
			if (username != null) {
				count = username.length();
			}
			tv_user_name_error.setText(null);
			if (count > 0) {
				btn_user_name_clean.setVisibility(View.VISIBLE);
			} else {
				btn_user_name_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * On top of the same clearing as the other watchers, onTextChanged also refreshes the dropdown
	 * of email domain suggestions.
	 */
	private TextWatcher userEmailTextWatcher = new TextWatcher() {

		int count = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			checkEmail();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The suggestions come from the raw text before the email is checked, so they follow
			// every keystroke.
			viewEmail(s.toString());
			checkEmail();
		}

		@Override
		public void afterTextChanged(Editable s) {
			checkEmail();
		}

		private void checkEmail() {
			String email = register_email.getText().toString();
			if (email != null) {
				count = email.length();
			}
			tv_user_email_error.setText(null);
			register_email_check.setVisibility(View.GONE);
			if (count > 0) {
				btn_user_email_clean.setVisibility(View.VISIBLE);
			} else {
				btn_user_email_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * This works the same way as the other focus listeners, but for the email field.
	 */
	private View.OnFocusChangeListener emailChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int count = 0;
			String email = register_email.getText().toString();
			if (email != null) {
				count = email.length();
			}
			if (hasFocus) {
				register_email_check.setVisibility(View.GONE);
				if (count > 0) {
					btn_user_email_clean.setVisibility(View.VISIBLE);
				} else {
					btn_user_email_clean.setVisibility(View.GONE);
				}
			} else {
				btn_user_email_clean.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The adapter is replaced only while no "@" has been typed. After that, the last list stays in
	 * place.
	 */
	private void viewEmail(String s) {
		if (s.indexOf("@") == -1) {
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					emailSuggestions(s));
			register_email.setAdapter(aa);
		}
	}

	/**
	 * Each entry is the typed text followed by "@" and a fixed domain. There are 11 entries when
	 * the default locale's country is CN and 8 otherwise, for example typing "bob" outside CN
	 * gives 8 entries that each start with "bob@".
	 */
	private String[] emailSuggestions(String e) {
		String local = Locale.getDefault().getCountry();

		String[] email = { e + "@hotmail.com", e + "@msn.com",
				e + "@yahoo.com", e + "@gmail.com", e + "@aim.com",
				e + "@aol.com", e + "@mail.com", e + "@inbox.com" };

		String[] emailcn = { e + "@hotmail.com", e + "@msn.com",
				e + "@yahoo.com", e + "@gmail.com", e + "@126.com",
				e + "@163.com", e + "@sina.com", e + "@sohu.com",
				e + "@yahoo.com.cn", e + "@tom.com", e + "@qq.com" };

		// The region comes from the default locale, not from the SIM or the map-region choice.
		if (!local.equals("CN"))

			emailcn = email;

		return emailcn;
	}

	/**
	 * Looks up every view and builds the non-cancelable region dialog that doRegister relies on.
	 */
	private void initView() {
		// 初始化控件
		register_username = (EditText) findViewById(R.id.login_username);
		register_userpassword = (EditText) findViewById(R.id.login_userpassword);
		register_email = (AutoCompleteTextView) findViewById(R.id.register_email);
		register_username_check = (ImageView) findViewById(R.id.login_username_check);
		register_user_password_check = (ImageView) findViewById(R.id.login_user_password_check);
		register_email_check = (ImageView) findViewById(R.id.register_email_check);
		btn_register = (Button) findViewById(R.id.btn_register);
		register_bg = (ImageView) findViewById(R.id.register_bg);
		user_name_progressbar = (ProgressBar) findViewById(R.id.user_name_progressbar);
		user_email_progressbar = (ProgressBar) findViewById(R.id.user_email_progressbar);
		btn_user_name_clean = (Button) findViewById(R.id.btn_user_name_clean);
		btn_user_pwd_clean = (Button) findViewById(R.id.btn_user_pwd_clean);
		btn_user_email_clean = (Button) findViewById(R.id.btn_user_email_clean);
		tv_user_name_error = (TextView) findViewById(R.id.tv_user_name_error);
		tv_user_pwd_error = (TextView) findViewById(R.id.tv_user_pwd_error);
		tv_user_email_error = (TextView) findViewById(R.id.tv_user_email_error);
		RelativeLayout user_name_layout = (RelativeLayout) findViewById(R.id.user_name_layout);
		RelativeLayout user_pwd_layout = (RelativeLayout) findViewById(R.id.user_pwd_layout);
		RelativeLayout user_email_layout = (RelativeLayout) findViewById(R.id.user_email_layout);
		TextView register_title = (TextView) findViewById(R.id.register_title);
		// When opened from the login screen, the button is restyled, each field gets a framed
		// background, and the background image and title are hidden.
		if (fromActivity.equalsIgnoreCase(Login)) {
			btn_register.setBackgroundResource(R.drawable.zi_button);
			btn_register.setTextColor(Color.parseColor("#ffffff"));
			register_bg.setVisibility(View.GONE);
			user_name_layout.setBackgroundResource(R.drawable.frame_style);
			user_pwd_layout.setBackgroundResource(R.drawable.frame_style);
			user_email_layout.setBackgroundResource(R.drawable.frame_style);
			register_title.setVisibility(View.GONE);
		}
		
		

		// The negative button is labelled with the China option and the positive button with the
		// other option, matching how onDialogClickListener sets isChina.
		checkLocationDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.register_register))
				.setMessage(getString(R.string.select_map_dialog_message))
				.setPositiveButton(
						getString(R.string.select_map_dialog_other),
						onDialogClickListener)
				.setNegativeButton(
						getString(R.string.select_map_dialog_china),
						onDialogClickListener).create();	
		// The user cannot dismiss the dialog without choosing, so register() always follows a
		// choice.
		checkLocationDialog.setCancelable(false);
		checkLocationDialog.setCanceledOnTouchOutside(false);
	}

	// 初始化ActionBar
	private void initActionBar() {
		// Coming from the splash screen hides the action bar and makes the status bar fully
		// translucent. Any other origin shows a custom bar with a title and a back button.
		ActionBar ab = getActionBar();
		if (fromActivity.equalsIgnoreCase(SPLASH))
		{
			ab.hide();

			
			// 全透明状态栏
			KitkatStyle.FullTranslucent(this);

		} else {
			// DISPLAY_SHOW_CUSTOM alone replaces the standard title and home items with
			// actionbar_normal.
			ab.setCustomView(R.layout.actionbar_normal);
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			
			// 设置半透明系统顶栏
			KitkatStyle.Translucent(this);
			((TextView) findViewById(R.id.ActionBar_Title))
					.setText(R.string.register_register);
			Button ActionBar_Back = (Button) findViewById(R.id.ActionBar_Back);
			ActionBar_Back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The back button finishes with the same slide-right animation that Back uses
					// when the screen came from the login screen.
					finish();
					RegActivity.this.overridePendingTransition
					(R.anim.push_right_out,R.anim.push_right_in);
				}
			});
		}
	}

	public static boolean checkIsEmail(String s) {
		String ragex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(ragex);
		Matcher m = p.matcher(s);
		return m.matches();
	}

	// 返回当前手机号码
	private String getPhoneNumber(Context context) {
		// 从系统中自动读取手机号作为默认注册名
		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// This may return null or an empty string, in which case the value is returned unchanged
		// and initData skips it.
		String phonenumber = telephonyManager.getLine1Number();
		String Operator = telephonyManager.getSimOperator();
		System.out.println(Operator);
		// The number is rewritten only when it starts with "+" and the SIM operator code starts
		// with 460.
		if (phonenumber != null && !phonenumber.isEmpty()
				&& phonenumber.substring(0, 1).equals("+")
				&& Operator != null && Operator.substring(0, 3).equals("460")) {
			// The "+" is dropped first, then a leading 86 is removed, for example "+86123456789"
			// becomes "123456789". If the number after "+" does not start with 86, the original
			// number, "+" included, is returned.
			String fullNumber = phonenumber.substring(1, phonenumber.length());
			if (fullNumber.startsWith("86")) {
				// 去除国家码以获取真实号码
				phonenumber = fullNumber.substring(2);
			}
		}
		return phonenumber;
	}
	
	/**
	 * Counts the non-overlapping matches of the pattern reg in des, because each find() resumes
	 * after the previous match. For example, "a1b22" with "\\d" gives 3.
	 */
	private int getSubNumber(String des, String reg) {
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(des);
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}

	/******************************** aysncTask ****************************************/
	public class RegisterAsyncTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * The task is public but non-static, so it needs an enclosing RegActivity, whose message
		 * codes it reuses.
		 */
		private Api api;

		private String user_name;
		private String user_pwd;
		private String user_email;
		private String device_id;
		/**
		 * Result codes posted to registerHandler. Two of them share values with the validation
		 * codes, see the constants above.
		 */
		public static final int LOGIN_OK = 5555;
		public static final int REGISTER_FAILED = 4444;
		public static final int LOGIN_PWD_OR_NAME_ERROR = 1111;
		private FindmeDataList fdList;

		private ProgressDialog progressDialog;
		private Handler handler;

		/**
		 * The password arrives in plain form and is hashed only after the server accepts the
		 * registration.
		 */
		public RegisterAsyncTask(String user_name, String user_pwd,
				String user_email, String device_id, Handler handler,
				ProgressDialog progressDialog) {
			this.user_name = user_name;
			this.user_pwd = user_pwd;
			this.user_email = user_email;
			this.device_id = device_id;
			this.progressDialog = progressDialog;
			this.handler = handler;
			api = new Api();
			fdList = FindmeDataList.getFindmeDataList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the shared wait dialog on the main thread before the network work starts.
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			// The server reply decides the message: 0 means success, -99 or -98 means no or bad
			// response, -10 means the name exists, -9 means the email exists, and anything else is
			// a generic failure.
			result = api.Register(user_name, user_pwd, user_email, device_id);
			if (result == 0) {
				// 注册成功
				String user_pwd_md5 = MD5Util.getStringMd5(user_pwd);

				// 自动执行登录
				List<Map<String, String>> login = api.login(user_name,
						user_pwd_md5, device_id, fdList.isChina());
				// 如果无法连接到服务器，或者登陆失败
				if (login == null) {
					// A null reply and an empty reply are handled the same way: the account
					// exists, but the user is not signed in.
					handler.sendEmptyMessage(LOGIN_PWD_OR_NAME_ERROR);
				} else if (login.isEmpty()) {
					handler.sendEmptyMessage(LOGIN_PWD_OR_NAME_ERROR);
				} else {
					// Only the first row is used. Its "user_id" is parsed as an int to compare
					// with the stored account.
					int user_id = Integer.parseInt(login.get(0).get("user_id"));
					int oldUserId = fdList.getUserId();
					// When a different, non-zero user was stored before, that user's friends,
					// requests and tasks are cleared so the new account does not inherit them.
					if (oldUserId != 0 && oldUserId != user_id) {
						// 用户已更换
						fdList.setFriends(null);
						fdList.setRequestInfos(null);
						fdList.setUserTaskList(null);
					}
					// 登录成功保存设置
					fdList.setisLogin(true);
					fdList.setUserName(user_name);
					fdList.setUserAliasName(user_name);
					fdList.setUser_Id(user_id);
					fdList.setUserPassword(user_pwd_md5);
					fdList.setUserEmail(user_email);
					// The account is persisted before LOGIN_OK is posted, so the next screen can
					// read it.
					FindmeDataList.SaveObjectData();
					handler.sendEmptyMessage(LOGIN_OK);
				}
			} else if (result == -99
					|| result == -98)// 服务器返回异常或者无响应
			{
				// Mapped to -1111, which registerHandler shows as the network-error toast.
				handler.sendEmptyMessage(-1111);

			} else if (result == -10) {
				handler.sendEmptyMessage(USER_EXIST);
			} else if (result == -9) {
				handler.sendEmptyMessage(USER_EMAIL_EXIST);
			}else {
				// 注册失败
				handler.sendEmptyMessage(REGISTER_FAILED);
			}
			// The message is already posted by now. onPostExecute only dismisses the wait dialog.
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground, whatever the result was.
			progressDialog.dismiss();
		}

	}

	/**
	 * Checks an email with the server while showing a spinner, then shows a tick or cross in the
	 * given ImageView and posts one of its own codes to the given handler.
	 */
	public class CheckUserEmailAsyncTask extends AsyncTask<Void, Void, Integer> {

		private String user_email;
		private Handler handler;
		private ImageView check;
		private ProgressBar progressBar;
		public static final int USER_EMAIL_CAN_USE = 2001;
		/**
		 * Inside this class, this constant (2002) shadows RegActivity.USER_EMAIL_EXIST (7777), so
		 * handlers must expect 2002 from this task.
		 */
		public static final int USER_EMAIL_EXIST = 2002;
		public static final int SERVER_CONNECT_FAILED = -1111;

		private Api api;

		public CheckUserEmailAsyncTask(String user_email, Handler handler,
				ImageView check, ProgressBar progressBar) {
			this.user_email = user_email;
			this.handler = handler;
			this.check = check;
			this.progressBar = progressBar;
			api = new Api();
		}

		@Override
		protected void onPreExecute() {
			// The icon is hidden while the spinner runs, and onPostExecute swaps them back.
			check.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			// A reply of 0 means the email is free and -9 means it is taken. Any other value is
			// reported as SERVER_CONNECT_FAILED.
			if (result == 0) {
				check.setImageResource(R.drawable.gou);
				handler.sendEmptyMessage(USER_EMAIL_CAN_USE);
			} else if (result == -9) {
				check.setImageResource(R.drawable.cha);
				handler.sendEmptyMessage(USER_EMAIL_EXIST);
			} else {
				check.setImageResource(R.drawable.cha);
				handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// This runs on a worker thread and touches no views.
			int result = api.checkEmail(user_email);
			return result;
		}

	}

	/**
	 * The same flow as CheckUserEmailAsyncTask, but for a user name, using the server's -10 code
	 * for a taken name.
	 */
	public class CheckUserNameAsyncTask extends AsyncTask<Void, Void, Integer> {

		private String userName;
		private Handler handler;
		private ImageView check;
		private ProgressBar progressBar;

		public static final int USER_NAME_OK = 1001;
		public static final int USER_NAME_EXIST = 1002;
		public static final int SERVER_CONNECT_FAILED = -1111;
		private Api api;

		public CheckUserNameAsyncTask(String userName, Handler handler,
				ImageView check, ProgressBar progressBar) {
			this.userName = userName;
			this.handler = handler;
			this.check = check;
			this.progressBar = progressBar;
			api = new Api();
		}

		@Override
		protected void onPreExecute() {
			check.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer result) {
			progressBar.setVisibility(View.GONE);
			check.setVisibility(View.VISIBLE);
			// A reply of 0 means the name is free and -10 means it is taken. Anything else is
			// reported as a connection failure (-1111).
			if (result == 0) {
				check.setImageResource(R.drawable.gou);
				handler.sendEmptyMessage(USER_NAME_OK);
			} else if (result == -10) {
				check.setImageResource(R.drawable.cha);
				handler.sendEmptyMessage(USER_NAME_EXIST);
			} else {
				check.setImageResource(R.drawable.cha);
				handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// This runs on a worker thread. The result goes straight to onPostExecute on the main
			// thread.
			int check_is_Ok = api.checkUser(userName);
			return check_is_Ok;
		}
	}
}
