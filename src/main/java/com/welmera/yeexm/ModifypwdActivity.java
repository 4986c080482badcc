/*
 * Lets a signed-in user change their password or ask the server to reset it. The current password
 * is checked locally by hashing the typed text with MD5Util and comparing it to the value stored
 * in the shared FindmeDataList. The change request runs in ModifyUserPwd and the reset request in
 * ResetPasswordAsyncTask, and both report back by posting message codes to the activity's handler.
 * On a successful change, the handler clears the stored login, saves it and opens LoginActivity.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.DialogWait;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.OnlineEventsActivityProgressDialog;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;
import com.welmera.yeexm.util.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

public class ModifypwdActivity extends Activity {
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; its aty field points at this activity.
	 */
	private ExitReceiver exitReceiver;
	/**
	 * Shared instance from FindmeDataList.getFindmeDataList(); the listeners and both tasks read
	 * the user id and stored password from it, and the handler clears it after a successful
	 * change.
	 */
	FindmeDataList fdList;
	EditText CurrentPasswd;
	EditText NewPasswd;
	Button btn_accept_modify;
	TextView tv_forget_pwd;
	ImageView currentPassword_Check;
	ImageView NewPassword_Check;
	private ProgressDialog waitDialog;
	
	/**
	 * These codes are handled by the handler below; the change-password result uses the literal
	 * codes 256 and 257 instead.
	 */
	public static final int		RESET_PASSWORD 						= 1111;
	public static final int		RESET_PASSWORD_OK 					= 1112;
	public static final int		RESET_PASSWORD_FAILED 				= 1113;
	
	/**
	 * Both background tasks post here, so toasts, dialogs and activity changes run on the thread
	 * that owns this handler, not on the AsyncTask worker thread.
	 */
	Handler handler = new Handler() {  
	    public void handleMessage(Message msg) {   
	    	switch (msg.what) {
	    		case 256:
	    		{
	    			// password changed: clear the stored login and go back to the login screen
	    			Toast.makeText(getApplicationContext(),getString(R.string.modify_success), Toast.LENGTH_SHORT).show();
	    			// The result is set before finish() so the activity that started this one
	    			// receives RESULT_OK.
	    			ModifypwdActivity.this.setResult(RESULT_OK);
	    			fdList.setisLogin(false);
	    			fdList.setUserPassword(null);
	    			fdList.setUserAliasName(null);
	    			fdList.setUser_Id(0);
	    			fdList.setUserEmail(null);
	    			fdList.setUser_Friend_List(null);
	    			fdList.setUser_Recommend_Friend_List(null);
	    			// Persists the cleared fields, so the stored login no longer holds the old
	    			// session's user, password or friend lists.
	    			FindmeDataList.SaveObjectData();
	    			Intent intent = new Intent(ModifypwdActivity.this,LoginActivity.class);
	    			startActivity(intent);
	    			finish();
	    			break;
	    		}
	    		case 257:
	    			Toast.makeText(ModifypwdActivity.this, getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
	    			break;
	    		// Posted by the reset confirmation dialog; the wait dialog shown here stays up
	    		// until RESET_PASSWORD_OK or RESET_PASSWORD_FAILED dismisses it.
	    		case RESET_PASSWORD:
	    			waitDialog.show();
	    			ResetPasswordAsyncTask send = new ResetPasswordAsyncTask(handler,fdList);
	    			send.execute();
	    			break;
	    		case RESET_PASSWORD_OK:
	    			waitDialog.dismiss();
	    			Toast.makeText(ModifypwdActivity.this, getString(R.string.show_send_invite_ok), Toast.LENGTH_SHORT).show();
	    			break;
	    		case RESET_PASSWORD_FAILED:
	    			waitDialog.dismiss();
	    			Toast.makeText(ModifypwdActivity.this, getString(R.string.show_send_invite_failed), Toast.LENGTH_SHORT).show();
	    			break;
	    		default:
	    			break;
	    	}
	    }
	};
	private OnClickListener accept_modify = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both inputs are trimmed first. The current password must hash to the stored value,
			// and the new one must have at least 6 characters, so "  abc12 " becomes "abc12" (5)
			// and is rejected with the same toast as a wrong current password.
			if(MD5Util.getStringMd5(CurrentPasswd.getText().toString().trim()).equals(fdList.getUserPassword()) 
					&& NewPasswd.getText().toString().trim().length() >= 6) {
				DialogWait dialog = new DialogWait(ModifypwdActivity.this, R.style.theme_simple_dialog, getString(R.string.modify_pwd_ing));
				// The trimmed new password is passed as typed; ModifyUserPwd sends it with the
				// stored current value.
				ModifyUserPwd mod = new ModifyUserPwd(handler, dialog, fdList, NewPasswd.getText().toString().trim());
				mod.execute();
			} else
				Toast.makeText(getApplicationContext(),getString(R.string.modify_pwd_press_error), Toast.LENGTH_SHORT).show();
		}
	};
	
	private OnClickListener sendPwd = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks for confirmation before any request is made; only the positive button starts a
			// reset.
			final MaterialDialog resetPwd = new MaterialDialog(ModifypwdActivity.this);
			resetPwd.setMessage(getString(R.string.reset_pwd_dialog));
			resetPwd.setPositiveButton(R.string.dialog_simple_button_ok, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The reset is started through the handler, so the wait dialog is shown and
					// the task is created in the RESET_PASSWORD case.
					handler.sendEmptyMessage(RESET_PASSWORD);
					resetPwd.dismiss();
				}
			});
			resetPwd.setNegativeButton(R.string.dialog_simple_button_cancel, new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					resetPwd.dismiss();
				}
			});
			resetPwd.show();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(exitReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypwd);
		// Fetched before initView so the listeners it installs have a data list to read when they
		// fire.
		fdList = FindmeDataList.getFindmeDataList();
		initActionBar();
		initView();
		
		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		// The exit receiver is registered only for this custom broadcast action.
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the views and attaches the listeners. The hint and the forgot-password link are
	 * built from two string resources, each styled separately.
	 */
	private void initView() {
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		CurrentPasswd = (EditText)findViewById(R.id.CurrentPasswd);
		CurrentPasswd.setOnFocusChangeListener(checkPwd);
		LinearLayout linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CurrentPasswd.requestFocus();
				// Clicking anywhere in the row moves focus to the field and toggles the soft
				// keyboard.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		NewPasswd = (EditText)findViewById(R.id.NewPasswd);
		String hint1 = getString(R.string.input_new_user_pwd_one);
		String hint2 = getString(R.string.input_new_user_pwd_two);
		// Only the first hint part is coloured; the span runs from 0 to hint1.length(), so the
		// second part keeps the default hint colour.
		SpannableString hint = new SpannableString(hint1 + hint2);
		hint.setSpan(new ForegroundColorSpan(Color.parseColor("#b2b2b2")), 0, hint1.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		NewPasswd.setHint(hint);
		NewPasswd.addTextChangedListener(checkNewPwd);
		LinearLayout linearLayout2 = (LinearLayout)findViewById(R.id.linearLayout2);
		linearLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewPasswd.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		btn_accept_modify = (Button)findViewById(R.id.btn_accept_modify);
		btn_accept_modify.setOnClickListener(accept_modify);
		
		tv_forget_pwd = (TextView)findViewById(R.id.tv_forget_pwd);
		String s1 = getString(R.string.forget_pwd_one);
		String s2 = getString(R.string.forget_pwd_two);
		// The spans split the text at s1.length(). For example, with s1 of 4 characters and s2 of
		// 5, the first colour covers 0 to 4, and the second colour plus the underline cover 4 to
		// 9.
		SpannableString str = new SpannableString(s1 + s2);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#58658b")), 0, s1.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#3f4fa6")), s1.length(), s1.length() + s2.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new UnderlineSpan(), s1.length(), s1.length() + s2.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_forget_pwd.setText(str);
		tv_forget_pwd.setOnClickListener(sendPwd);
		
		currentPassword_Check = (ImageView)findViewById(R.id.currentPassword_Check);
		NewPassword_Check = (ImageView)findViewById(R.id.NewPassword_Check);
		
		waitDialog = new OnlineEventsActivityProgressDialog(this, getString(R.string.task_request_sending));
	}
	
	/**
	 * Checks the current password only when the field loses focus. It sets block when the field is
	 * empty, gou when the hash matches the stored value, and cha otherwise.
	 */
	private OnFocusChangeListener checkPwd = new OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!v.hasFocus()) {
				if(CurrentPasswd.getText().toString().trim().equals(""))
					currentPassword_Check.setImageResource(R.drawable.block);
				else if(MD5Util.getStringMd5(CurrentPasswd.getText().toString().trim()).equals(fdList.getUserPassword()))
					currentPassword_Check.setImageResource(R.drawable.gou);
				else
					currentPassword_Check.setImageResource(R.drawable.cha);
			}
		}
	};
	
	/**
	 * Updates the new-password mark on every edit, using the same 6-character rule that
	 * accept_modify enforces.
	 */
	private TextWatcher checkNewPwd = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			checkPwd();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
		private void checkPwd(){
			String pwd = NewPasswd.getText().toString().trim();
			if(pwd.length() >= 6) 
				NewPassword_Check.setImageResource(R.drawable.gou);
			else
				NewPassword_Check.setImageResource(R.drawable.cha);
		}
	};

	
	/**
	 * Replaces the action bar with a custom layout. The title and back button are looked up after
	 * setCustomView, so findViewById can reach them.
	 */
	private void initActionBar() {
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_normal);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		KitkatStyle.Translucent(this);
		TextView ActionBar_Title = (TextView)findViewById(R.id.ActionBar_Title);
		ActionBar_Title.setText(getString(R.string.title_activity_modifypwd));
		Button ActionBar_Back = (Button)findViewById(R.id.ActionBar_Back);
		ActionBar_Back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				back();
			}	
		});
	}

	/**
	 * Finishes with a right-push transition; used by both the action-bar button and the back key.
	 */
	private void back(){
		this.finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
	       // The back key runs back() for its transition, and the event is still passed on to the
	       // superclass.
	       if (KeyCode == KeyEvent.KEYCODE_BACK){
	    	   back();
	       }
	    return super.onKeyDown(KeyCode, event);
	}
	
	/**
	 * Asks the server to reset the stored user's password and reports the outcome as
	 * RESET_PASSWORD_OK or RESET_PASSWORD_FAILED.
	 */
	public class ResetPasswordAsyncTask extends AsyncTask<Void, Void, Void> {
		private Handler 		handler;
		private FindmeDataList 		fdList;
		private Api				api;
		
		public ResetPasswordAsyncTask(Handler handler,FindmeDataList fdList){
			this.handler = handler;
			this.fdList = fdList;
			this.api = new Api();
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			// A status of 0 counts as success and any other value as failure; the message is
			// posted from the worker thread to the handler's thread.
			int status = this.api.resetPassWord(fdList.getUserId());
			if(status == 0)
				this.handler.sendEmptyMessage(ModifypwdActivity.RESET_PASSWORD_OK);
			else
				this.handler.sendEmptyMessage(ModifypwdActivity.RESET_PASSWORD_FAILED);
			return null;
		}
	}
	
	/**
	 * Sends the password change. It shows the wait dialog before the request, closes it after the
	 * request, and posts 256 or 257 to the handler.
	 */
	class ModifyUserPwd extends AsyncTask<Integer, Integer, Integer> {
		private Handler handler;
		private DialogWait dialog;
		private FindmeDataList fdList;
		private String new_pwd;
		private Api	api;
	
		public ModifyUserPwd(Handler handler,DialogWait dialog,FindmeDataList fdList,String new_pwd) {
			this.handler = handler;
			this.dialog = dialog;
			this.fdList = fdList;
			this.new_pwd = new_pwd;
			this.api = new Api();
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			dialog.show();
		}
	
		@Override
		protected Integer doInBackground(Integer... params) {
			// Sends the user id, the stored password value (the same one the MD5 check compares
			// against) and the new password.
			int result = api.modifyUser_Pwd(fdList.getUserId(), fdList.getUserPassword(), new_pwd);
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed before the result is posted. A result of 0 maps to 256 and
			// anything else to 257.
			dialog.cancel();
			Message msg = new Message();
			if(result == 0){
				msg.what = 256;
				handler.sendMessage(msg);
			} else{
				msg.what = 257;
				handler.sendMessage(msg);
			}
		}
	}
}
