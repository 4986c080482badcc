/*
 * Runs a settings screen that shows either a logged-in panel or a sign-in prompt, depending on
 * fdList.getisLogin(), and lets the user change the alias, email and head image or log out. Work
 * is routed through three Handlers. handler takes SetActivtyAsyncTask codes and is also handed to
 * DialogModifyUserAlias and DialogLogout. editEmailHandler takes EditEmailAsyncTask results, and
 * uploadHandler takes UploadHeadImageAsyncTask results. A new head image goes from the gallery or
 * camera into tmp.jpg under folderPath, through the crop activity, back into tmp.jpg, out to the
 * server, and is finally renamed to a file named after the user id. Each successful edit is
 * written into fdList and persisted with FindmeDataList.SaveObjectData.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.DialogLogout;
import com.welmera.yeexm.layout.DialogModifyUserAlias;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.OnlineEventsActivityProgressDialog;
import com.welmera.yeexm.multiserver.SetActivtyAsyncTask;
import com.welmera.yeexm.util.ClearEditText;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeWebsite;
import com.welmera.yeexm.util.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * fdList is not declared here, so it comes from the MyActivity hierarchy; initview fills it, and
 * every handler below reads and writes it.
 */
public class SetActivity extends MyActivity implements View.OnClickListener {

	/*
	 * Activity this
	 */
	public static SetActivity instance = null;

	/*
	 * already finish set username
	 */
	Button btn_set_cancel;

	/**
	 * Set to this in onCreate; the tasks and progress dialogs started from the handlers take it as
	 * their Context.
	 */
	Context context;

	/*
	 * modify username Dialog which should engage with setNameDialog
	 */
	private Dialog setNameDialog = null;

	/*
	 * the index of click
	 */
	int clickNum = 0;

	long lastTime = 0;

	/*
	 * data
	 */
	private String path = MyApp.strParentFolder + "/img/";

	private Button btn_select_local_img;

	/**
	 * Created on the first SET_NEW_ALIAS_NAME message and reused afterwards; the OK and FAILED
	 * alias cases cancel it, so they rely on it having been created by that earlier message.
	 */
	private ProgressDialog editAliasProgressDialog = null;
	public static final int REQUEST_CAPTURE_IMAGE = 1;
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
	 * receiver leaks or the unregister throws.
	 */
	private ExitReceiver exitReceiver;

	// handler
	Handler handler = new Handler() {
		// Takes codes from SetActivtyAsyncTask, from the alias and logout dialogs it is passed to,
		// and from initUserView; each case updates the view and, where needed, fdList.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;

			// Reads the static email_address set outside this handler, shows it, and persists it
			// into fdList so the next initUserView shows it without fetching again.
			case SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR_OK:
				viewmail_tv.setText(email_address);
				fdList.setUserEmail(email_address);
				FindmeDataList.SaveObjectData();

				break;
			// Shows a loading text, then starts the fetch task with this same handler so it can
			// post back the OK or FAILED code.
			case SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR:
				viewmail_tv.setText(getString(R.string.user_email_loading));
				SetActivtyAsyncTask getEmail = new SetActivtyAsyncTask(context,
						fdList, handler);
				getEmail.execute(SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR);
				break;

			// When no address could be fetched, the row becomes clickable and shows its arrow, and
			// a tap opens the edit-email dialog so the user can set one.
			case SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR_FAILED:
				view_mail.setClickable(true);
				iv_set_email_arrow.setVisibility(View.VISIBLE);
				viewmail_tv.setText(getString(R.string.set_activity_set_email));
				view_mail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getEditEmailDialog().show();
					}
				});
				break;

			// Codes 768 and 769 only report the alias result: 768 also rebuilds the whole user
			// panel from fdList before the toast.
			case 768:
				initUserView(fdList.getisLogin());
				Toast.makeText(getApplicationContext(),
						getString(R.string.alias_modify_success),
						Toast.LENGTH_SHORT).show();
				break;
			case 769:
				Toast.makeText(getApplicationContext(),
						getString(R.string.alias_modify_failed),
						Toast.LENGTH_SHORT).show();
				break;
			// The logout task is built before the fields below are cleared, because it takes the
			// user id and password as arguments; clearing first would send an id of 0 and an empty
			// password.
			case SetActivtyAsyncTask.SET_ACTIVITY_LOGOUT:
				Intent to = new Intent(SetActivity.this, SplashActivity.class);
				startActivity(to);
				overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
				// logout fdList
				SetActivtyAsyncTask log_out = new SetActivtyAsyncTask(context,
						fdList, handler, fdList.getUserId(),
						fdList.getUserPassword());
				log_out.execute(SetActivtyAsyncTask.SET_ACTIVITY_LOGOUT);

				// Resets the session in fdList: login flag, credentials, alias, email and every
				// list are emptied, then saved so the logged-out state survives a restart.
				fdList.setisLogin(false);
				fdList.setUserPassword("");
				fdList.setUserAliasName("");
				fdList.setUser_Id(0);

				fdList.setUser_Friend_List(null);
				fdList.setUserWaitingFriendList(null);

				fdList.setUser_Recommend_Friend_List(null);
				fdList.setUserFriendRequestHistoryList(null);

				fdList.setUserEmail("");

				fdList.setUserTaskList(null);

				fdList.setFriends(null);

				fdList.setRequestInfos(null);

				FindmeDataList.SaveObjectData();

				File pathFloder = new File(path);
				System.out.println("路径" + pathFloder.toString());
				if (pathFloder.exists() && pathFloder.isDirectory()) {
					// 删除文件夹
					pathFloder.delete();
				}

				// Rebuilds the view in its logged-out form, then returns RESULT_OK to the caller
				// and closes this screen.
				initUserView(fdList.getisLogin());
				Toast.makeText(getApplicationContext(),
						getString(R.string.logout_success), Toast.LENGTH_SHORT)
						.show();
				setResult(RESULT_OK);
				SetActivity.this.finish();
				overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
				break;
			// Shows the waiting dialog before the alias task runs; the task reports back with
			// SET_NEW_ALIAS_NAME_OK or _FAILED, which cancel it.
			case SetActivtyAsyncTask.SET_NEW_ALIAS_NAME:
				if (editAliasProgressDialog == null) {
					editAliasProgressDialog = new OnlineEventsActivityProgressDialog(
							context,
							context.getString(R.string.modify_user_alias_name_waiting));
				}
				editAliasProgressDialog.show();
				SetActivtyAsyncTask setAlias = new SetActivtyAsyncTask(context,
						fdList, handler);
				setAlias.execute(SetActivtyAsyncTask.SET_NEW_ALIAS_NAME);
				break;
			// new_Alias is a static value set outside this handler; it is saved into fdList and
			// shown, then reset to null so a stale value is not applied on a later success.
			case SetActivtyAsyncTask.SET_NEW_ALIAS_NAME_OK:// 修改昵称成功
				editAliasProgressDialog.cancel();
				fdList.setUserAliasName(new_Alias);
				FindmeDataList.SaveObjectData();
				view_alias_tv.setText(new_Alias);
				new_Alias = null;
				Toast.makeText(context,
						getString(R.string.alias_modify_success),
						Toast.LENGTH_SHORT).show();
				break;

			// After a failure the alias dialog is opened again so the user can retry without
			// navigating back.
			case SetActivtyAsyncTask.SET_NEW_ALIAS_NAME_FAILED:// 修改昵称失败
				editAliasProgressDialog.cancel();
				Toast.makeText(context, getString(R.string.alias_modify_failed),
						Toast.LENGTH_SHORT).show();
				DialogModifyUserAlias dialog = new DialogModifyUserAlias(
						SetActivity.this, handler, fdList);
				dialog.show();
			}
		}

	};

	private RelativeLayout set03;

	private RelativeLayout set05;

	private RelativeLayout set06;

	private ImageView set_is_login_icon;

	private Button btn_set_save;

	private ClearEditText et_setName;

	/**
	 * Unregisters the receiver, then clears the static instance only if it still points to this
	 * object, so destroying an older screen does not wipe a newer one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
		if (instance == this)
			instance = null;
	}

	/**
	 * Registers ExitReceiver for the custom exit action, and onDestroy unregisters it. The static
	 * instance points at the latest created screen until it is destroyed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// initActionBar and initview run before the receiver is set up; initview also loads
		// fdList, which onResume needs when it calls initUserView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_findme);
		instance = this;
		context = this;
		initActionBar();
		initview();
		clickNum = 0;

		// Hands the receiver this activity and listens only for the custom exit action string
		// below.
		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);
	}

	@Override
	protected void onResume() {
		// Resets the title tap counter so taps from an earlier visit never count, and rebuilds the
		// panel so a login made in LoginActivity is shown on return.
		super.onResume();
		clickNum = 0;
		initUserView(fdList.getisLogin());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * initview
	 */
	private void initview() {
		// assistive function buttons 协助功能
		set03 = (RelativeLayout) findViewById(R.id.set03);
		set03.setOnClickListener(this);
		set05 = (RelativeLayout) findViewById(R.id.set05);
		set05.setOnClickListener(this);
		set06 = (RelativeLayout) findViewById(R.id.set06);
		set06.setOnClickListener(this);
		// Loads the shared data object here; every later read of fdList in this class depends on
		// this assignment having run.
		fdList = FindmeDataList.getFindmeDataList();

		// Builds setNameDialog from dialog_nikename in full-screen layout params and fills its
		// field with the current alias.
		View parentView = LayoutInflater.from(this).inflate(
				R.layout.dialog_nikename, null);
		RelativeLayout layout = (RelativeLayout) parentView
				.findViewById(R.id.dialog_view);
		setNameDialog = new Dialog(this, R.style.loading_dialog);
		setNameDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		setNameDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
		et_setName = (ClearEditText) parentView.findViewById(R.id.filename);
		et_setName.setText(fdList.getUserAliasName());
		view_mail = (RelativeLayout) findViewById(R.id.view_mail);
		iv_set_email_arrow = (ImageView) findViewById(R.id.iv_set_email_arrow);
		ll_logout = (LinearLayout) findViewById(R.id.ll_logout);

		btn_set_save = (Button) parentView.findViewById(R.id.btn_set_save);
		btn_set_cancel = (Button) parentView.findViewById(R.id.btn_set_cancel);
		btn_set_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = et_setName.getText().toString();
				// Only a non-empty name is saved; with an empty field the tap does nothing and the
				// dialog stays open.
				if (name.length() >= 1) {
					fdList.setUserAliasName(et_setName.getText().toString());
					FindmeDataList.SaveObjectData();
					setNameDialog.dismiss();
				}
			}
		});
		btn_set_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setNameDialog.dismiss();
			}
		});

	}

	/**
	 * Shared click handler for the three option rows wired in initview; any other id falls through
	 * to default.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.set05:// setting of web
			intent = new Intent(SetActivity.this, Soft_About_Activity.class);
			intent.putExtra("URL_MARKER", FindmeWebsite.getWebBaseUrl()
					+ "home.html");
			startActivity(intent);
			break;

		case R.id.set06:// change the password
			intent = new Intent(SetActivity.this, ModifypwdActivity.class);
			// Request code 2 is the one onActivityResult checks to close this screen after the
			// password has been changed.
			startActivityForResult(intent, 2);
			break;

		case R.id.set03:// go to the Feedback Activity
			intent = new Intent(SetActivity.this, FeedbackActivity.class);
			startActivity(intent);

			break;

		default:
			break;
		}

	}

	private RelativeLayout view_mail;
	private TextView viewmail_tv;
	private ImageView iv_set_email_arrow;
	private LinearLayout ll_logout;

	// 修改头像功能
	private File my_head_img;
	/**
	 * Holds the address sent to the server until editEmailHandler answers: EDIT_OK stores it in
	 * fdList and clears it, and the failure cases put it back into the dialog field.
	 */
	private String user_email;// 邮箱地址

	/*
	 * initMyHeadImg shows the saved head image, or the default icon
	 */
	private void initMyHeadImg() {
		// The head image is the file folderPath plus the user id; for example, for user 42 the
		// file is img/42 under MyApp.strParentFolder. The folder is created if missing, and the
		// default icon is shown if the file does not exist.
		File img_folder = new File(path);
		if (!img_folder.exists() && !img_folder.isDirectory()) {
			img_folder.mkdir();
		}
		my_head_img = new File(path + fdList.getUserId());
		if (my_head_img.exists() && my_head_img.isFile()) {
			Bitmap b = BitmapFactory.decodeFile(my_head_img.toString());
			set_is_login_icon.setImageBitmap(toRoundCorner(b, 2));
			// The source bitmap can be recycled here because toRoundCorner has already drawn it
			// into a new bitmap.
			b.recycle();
		} else {
			set_is_login_icon.setImageResource(R.drawable.friend_icon_default);
		}

	}

	private EditText et_modify_email;

	/*
	 * ActionBar
	 */
	private void initActionBar() {
		// Replaces the ActionBar with a custom layout; the back button and the title are looked up
		// in that layout after setCustomView.
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_normal);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		KitkatStyle.Translucent(this);
		Button back = (Button) findViewById(R.id.ActionBar_Back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_out,
						R.anim.push_right_in);
			}
		});
		TextView title = (TextView) findViewById(R.id.ActionBar_Title);
		title.setText(getString(R.string.set));
		// ten taps on the title open the server config
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts title taps: the tenth tap makes clickNum 10, which passes the > 9 test,
				// resets it to 0 and opens ServerConfigActivity.
				clickNum++;
				if (clickNum > 9) {
					clickNum = 0;
					Intent intent = new Intent(SetActivity.this,
							ServerConfigActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * initUserView
	 * 
	 * @param b ;
	 * 
	 * @return void
	 */
	private void initUserView(boolean b) {
		// b is the login flag; true shows the account panel and the logout row, and false shows
		// only the sign-in prompt.
		LinearLayout layout_isLogin_setting = (LinearLayout) findViewById(R.id.layout_isLogin_setting);
		RelativeLayout layout_notLogin_setting = (RelativeLayout) findViewById(R.id.layout_notLogin_setting);
		if (b) {
			layout_isLogin_setting.setVisibility(View.VISIBLE);
			ll_logout.setVisibility(View.VISIBLE);
			layout_notLogin_setting.setVisibility(View.GONE);
			// The icon view must be looked up before initMyHeadImg, which draws into it.
			set_is_login_icon = (ImageView) findViewById(R.id.set_is_login_icon);
			initMyHeadImg();
			
			//chang_head_img 修改头像 btn
			RelativeLayout change_headImage = (RelativeLayout)findViewById(R.id.change_headImage);
			change_headImage.setOnClickListener(changeHeadImageListener);

			// update alias_name
			view_alias_tv = (TextView) findViewById(R.id.view_alias_tv);
			view_alias_tv.setText(fdList.getUserAliasName());

			RelativeLayout change_alias_name = (RelativeLayout) findViewById(R.id.change_alias_name);
			change_alias_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogModifyUserAlias dialog = new DialogModifyUserAlias(
							SetActivity.this, handler, fdList);
					dialog.show();
				}
			});

			// set显示Email的地址
			viewmail_tv = (TextView) findViewById(R.id.viewmail_tv);
			// Both a null and an empty email start a fetch through handler; any other value is
			// shown directly from fdList.
			if (fdList.getUser_Email() == null) {
				handler.sendEmptyMessage(SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR);
			} else if (fdList.getUser_Email().equals("")) {
				handler.sendEmptyMessage(SetActivtyAsyncTask.SET_ACTIVITY_GET_EMAIL_ADDR);
			} else {
				viewmail_tv.setText(fdList.getUser_Email());
			}
			TextView view_user_name_tv = (TextView) findViewById(R.id.view_user_name_tv);
			view_user_name_tv.setText(fdList.getUserName());
			ll_logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogLogout d = new DialogLogout(SetActivity.this,
							handler, fdList);
					d.show();
				}
			});
		} else {
			// 未登录时候的显示
			layout_notLogin_setting.setVisibility(View.VISIBLE);
			layout_isLogin_setting.setVisibility(View.GONE);
			ll_logout.setVisibility(View.GONE);
			// The login screen is started with request code 0, which onActivityResult does not
			// handle; the new state is shown because onResume rebuilds the panel.
			layout_notLogin_setting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(SetActivity.this, LoginActivity.class);
					i.putExtra("activity", SetActivity.class.getName());
					startActivityForResult(i, 0);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		}
	}

	/**
	 * Each request code is checked separately, so one result can match at most one of the blocks
	 * below. The image blocks run in order: gallery or camera, then crop, then getImageToView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful password change returns RESULT_OK to this screen's caller and closes it.
		if (requestCode == 2
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}

		Log.d("onActivityResult", "requestCode:" + requestCode + ",resultCode:"
				+ resultCode);

		// The picked image is saved as JPEG at quality 100 into tmp.jpg, so the crop step always
		// gets a file URI inside folderPath.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			Uri pictureLink = data.getData();
			Log.d("onActivityResult", "pictureLink:" + pictureLink);
			if (pictureLink != null) {
				try {

					Bitmap selectPicture = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), pictureLink);

					Log.d("onActivityResult", "height:"
							+ selectPicture.getHeight() + ",width:"
							+ selectPicture.getWidth());
					if (selectPicture != null && selectPicture.getHeight() > 0
							&& selectPicture.getWidth() > 0) {
						// Any old tmp.jpg, or a directory with that name, is removed before the
						// new file is written.
						File tmpImage = new File(folderPath + IMAGE_TMP_FILE_NAME);
						if (tmpImage.exists() && tmpImage.isFile()
								|| tmpImage.isDirectory()) {
							tmpImage.delete();
						}
						FileOutputStream outToFile = new FileOutputStream(
								tmpImage);
						selectPicture.compress(Bitmap.CompressFormat.JPEG, 100,
								outToFile);
						outToFile.flush();
						outToFile.close();
						selectPicture.recycle();
						startPhotoZoom(Uri.fromFile(tmpImage));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		// The camera was told in setListener to write straight to tmp.jpg, so that file goes to
		// the crop step unchanged.
		if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
			startPhotoZoom(Uri.fromFile(new File(folderPath
					+ IMAGE_TMP_FILE_NAME)));
		}

		// The crop activity returns the cropped bitmap in its extras, which getImageToView saves
		// and uploads.
		if (requestCode == RESULT_REQUEST_CODE && resultCode == RESULT_OK) {
			getImageToView(data);
		}
	}

	/*
	 * listener
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen with the slide-out animation; the method returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
		}

		return false;
	}

	/*
	 * 修改头像
	 */
	View.OnClickListener changeHeadImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getModifyHeadImageDialog().show();
		}
	};
	private MaterialDialog modifyHeadImageDialog = null;
	private View dialogView = null;
	private String headImageFile;
	private String folderPath = MyApp.strParentFolder + "/img/";
	private ProgressDialog uploadDialog = null;
	/**
	 * Request codes for gallery, camera and crop; they differ from 0 and 2, which the login and
	 * password screens use.
	 */
	private static final int IMAGE_REQUEST_CODE = 35555;
	private static final int CAMERA_REQUEST_CODE = 35556;
	private static final int RESULT_REQUEST_CODE = 35557;
	private static final String IMAGE_TMP_FILE_NAME = "tmp.jpg";
	/**
	 * Runs on the main thread with the result of UploadHeadImageAsyncTask; each case dismisses
	 * uploadDialog if it was ever created.
	 */
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UploadHeadImageAsyncTask.UPLOAD_OK:

				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}

				// On success the uploaded tmp.jpg replaces the head image file named after the
				// user id, and that file is then decoded and shown rounded.
				File ok = new File(folderPath + IMAGE_TMP_FILE_NAME);
				File img = new File(folderPath + fdList.getUserId());
				if (img.exists() && img.isFile()) {
					img.delete();
				}
				if (ok.exists() && ok.isFile()) {
					ok.renameTo(img);
				}
				Bitmap imgBitmap = BitmapFactory.decodeFile(img.toString());
				set_is_login_icon.setImageBitmap(toRoundCorner(imgBitmap, 2));
				imgBitmap.recycle();
				modifyHeadImageDialog.dismiss();
				Toast.makeText(SetActivity.this,
						getString(R.string.modify_pic_success),
						Toast.LENGTH_SHORT).show();
				break;
			case UploadHeadImageAsyncTask.UPLOAD_FAIL:
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
				Toast.makeText(SetActivity.this,
						getString(R.string.modify_pic_failed),
						Toast.LENGTH_SHORT).show();
				break;

			case UploadHeadImageAsyncTask.UPLOAD_SERVER_ERROR:
				if (uploadDialog != null) {
					uploadDialog.dismiss();
				}
				Toast.makeText(
						SetActivity.this,
						getString(R.string.splash_NoNetworkNotificationTitle),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The dialog and its view are created once and then reused, so the two buttons are wired only
	 * on the first call.
	 */
	private MaterialDialog getModifyHeadImageDialog() {
		if (modifyHeadImageDialog == null) {
			modifyHeadImageDialog = new MaterialDialog(this);
			if (dialogView == null) {
				dialogView = LayoutInflater.from(this).inflate(
						R.layout.activity_changeheadimage, null);
				btn_select_local_img = (Button) dialogView
						.findViewById(R.id.btn_select_local_img);
				btn_select_take_pic = (Button) dialogView
						.findViewById(R.id.btn_select_take_pic);
				setListener();
			}
			modifyHeadImageDialog.setView(dialogView);
		}
		return modifyHeadImageDialog;
	}

	private Button btn_select_take_pic;

	private void initMyHeadImage() {
		File folderPathFile = new File(folderPath);
		if (folderPathFile.exists() && folderPathFile.isDirectory()) {
			headImageFile = folderPath + fdList.getUserId();
			File myImgFile = new File(headImageFile);
			if (myImgFile.exists() && myImgFile.isFile()) {
				BitmapFactory.decodeFile(myImgFile.toString());
			}
		} else {
			folderPathFile.mkdir();
		}
	}

	/**
	 * Both buttons start activities for results that onActivityResult routes by IMAGE_REQUEST_CODE
	 * or CAMERA_REQUEST_CODE.
	 */
	private void setListener() {

		btn_select_local_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent formGallery = new Intent();
				formGallery.setType("image/*");
				formGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(formGallery, IMAGE_REQUEST_CODE);

			}
		});

		btn_select_take_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT makes the camera write to tmp.jpg, which the CAMERA_REQUEST_CODE
				// block then reads.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(folderPath + IMAGE_TMP_FILE_NAME)));

				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
		});
	}

	/**
	 * Asks for a 1:1 crop scaled to 100 by 100 pixels; return-data true puts the result bitmap
	 * under the extra "data", which getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Writes the cropped bitmap as JPEG at quality 80 over tmp.jpg, then uploads only if the file
	 * exists; if the extras are null, nothing happens.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap smallImage = extras.getParcelable("data");

			File tmp = new File(folderPath + IMAGE_TMP_FILE_NAME);

			if (tmp.exists() && tmp.isFile()) {
				tmp.delete();
			}
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(tmp);
				smallImage.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			smallImage.recycle();

			if (tmp.exists() && tmp.isFile()) {
				// The upload progress dialog is created once and reused; uploadHandler dismisses
				// it on every result.
				if (uploadDialog == null) {
					uploadDialog = new OnlineEventsActivityProgressDialog(this,
							getString(R.string.modify_pic_now));
				}
				uploadDialog.show();
				UploadHeadImageAsyncTask task = new UploadHeadImageAsyncTask(
						fdList, uploadHandler);
				task.execute();
			} else {
				Toast.makeText(this, getString(R.string.no_pic_selected),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * hanledmessage
	 */
	private static final int EDIT_OK = 111111;
	/**
	 * Codes used only by editEmailHandler, posted from EditEmailAsyncTask.onPostExecute.
	 */
	private static final int EDIT_FAILED = 222222;
	private static final int EDIT_SERVER_ERROR = 333333;
	private static final int EDIT_EXIST = 444444;
	private MaterialDialog editEmailDialog = null;
	public static String email_address;
	/**
	 * Receives the mapped result of EditEmailAsyncTask. On success it stores user_email; on each
	 * failure it reopens the dialog filled with the address that was sent.
	 */
	private Handler editEmailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a successful edit the row stops being clickable and loses its arrow, so the
			// address cannot be edited again from here.
			case EDIT_OK:
				fdList.setUserEmail(user_email);
				FindmeDataList.SaveObjectData();
				view_mail.setClickable(false);
				iv_set_email_arrow.setVisibility(View.GONE);
				viewmail_tv.setText(fdList.getUser_Email());
				user_email = null;
				Toast.makeText(SetActivity.this,
						getString(R.string.edit_email_success),
						Toast.LENGTH_SHORT).show();
				break;
			// getEditEmailDialog inflates a new content view, so the text and hint are set after
			// it returns to reach the fields of that new view.
			case EDIT_EXIST:
				getEditEmailDialog().show();
				et_modify_email.setText(user_email);
				tv_email_hint.setText(R.string.register_user_email_exist);
				Toast.makeText(SetActivity.this,
						getString(R.string.register_user_email_exist),
						Toast.LENGTH_SHORT).show();
				break;
			case EDIT_FAILED:
				getEditEmailDialog().show();
				et_modify_email.setText(user_email);
				Toast.makeText(SetActivity.this,
						getString(R.string.edit_email_fail), Toast.LENGTH_SHORT)
						.show();
				break;
			case EDIT_SERVER_ERROR:
				getEditEmailDialog().show();
				et_modify_email.setText(user_email);
				Toast.makeText(SetActivity.this,
						getString(R.string.register_network_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};
	private TextView view_alias_tv;
	private View EditEmailDialogView = null;
	private Button btn_clear;
	private TextView tv_email_hint;

	/**
	 * Reuses one MaterialDialog but inflates a new dialog_modifyemail view on every call, and
	 * setDialogView rebinds et_modify_email, tv_email_hint and btn_clear to it. Those fields
	 * always refer to the latest view, so callers must call this before touching them.
	 */
	private MaterialDialog getEditEmailDialog() {
		if (editEmailDialog == null) {
			editEmailDialog = new MaterialDialog(this);
		}
		editEmailDialog.setTitle(getString(R.string.set_activity_set_email));
		editEmailDialog.setTitleColor(Color
				.parseColor(getString(R.color.color_main)));

		EditEmailDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_modifyemail, null);
		editEmailDialog.setContentView(EditEmailDialogView);

		editEmailDialog.setPositiveButton(
				getString(R.string.dialog_simple_button_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkAndModifyEmail();
					}
				});
		editEmailDialog.setPositiveButtonTextColor(Color
				.parseColor(getString(R.color.color_main)));
		editEmailDialog.setNegativeButton(
				getString(R.string.dialog_simple_button_cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getEditEmailDialog().dismiss();
					}
				});
		editEmailDialog.setNegativeButtonTextColor(Color.parseColor("#000000"));
		setDialogView();
		return editEmailDialog;
	}

	/*
	 * setDialogView
	 * 
	 * @return void
	 */
	private void setDialogView() {
		// The clear button starts hidden and appears only while the field holds text; tapping it
		// empties the field.
		btn_clear = (Button) EditEmailDialogView.findViewById(R.id.btn_clear);
		btn_clear.setVisibility(View.GONE);

		tv_email_hint = (TextView) EditEmailDialogView
				.findViewById(R.id.tv_email_hint);

		et_modify_email = (EditText) EditEmailDialogView
				.findViewById(R.id.et_modify_email);

		et_modify_email.addTextChangedListener(new TextWatcher() {
			// Holds the length last read by check(); all three callbacks call check(), and only
			// the field's current text decides whether the clear button shows.
			int count = 0;

			private void check() {
				String email = et_modify_email.getText().toString();
				if (email != null) {
					count = email.length();
				}
				if (count > 0) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.GONE);
				}
			}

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
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_modify_email.setText(null);
			}
		});
	}

	/*
	 * modify user email
	 */
	private void checkAndModifyEmail() {

		// The trimmed input is checked with RegActivity.checkIsEmail. A valid address is stored in
		// user_email and sent by the task; an invalid one keeps the dialog open with a red hint.
		String email = et_modify_email.getText().toString().trim();

		boolean isEmail = RegActivity.checkIsEmail(email);

		if (isEmail) {
			user_email = email;
			editEmailDialog.dismiss();
			EditEmailAsyncTask task = new EditEmailAsyncTask(email, fdList,
					editEmailHandler, context);
			task.execute();
		} else {
			tv_email_hint.setTextColor(Color.parseColor("#fa3419"));
			tv_email_hint
					.setText(getString(R.string.register_user_email_invalid));

		}
	}

	/*
	 * EditEmailAsyncTask
	 */
	public class EditEmailAsyncTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Shows its progress dialog around the call, runs api.EditEmail on the background thread,
		 * and maps the result to an EDIT_* code sent to the given handler.
		 */
		private String email;
		private FindmeDataList fdList;
		private Handler handler;
		private Api api;
		private ProgressDialog dialog;

		/*
		 * EditEmailAsyncTask email -- String;fdList -- FindmeDataList;handler --
		 * Handler;c -- Context;
		 */
		public EditEmailAsyncTask(String email, FindmeDataList fdList,
				Handler handler, Context c) {
			this.fdList = fdList;
			this.email = email;
			this.handler = handler;
			this.api = new Api();
			dialog = new OnlineEventsActivityProgressDialog(c,
					c.getString(R.string.progress_dialog_edit_email));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// 0 maps to EDIT_OK, -45 to EDIT_FAILED, -99 and -98 to EDIT_SERVER_ERROR, and -9 to
			// EDIT_EXIST; any other result sends no message after the dialog is dismissed.
			if (result == 0) {
				handler.sendEmptyMessage(EDIT_OK);
			} else if (result == -45) {
				handler.sendEmptyMessage(EDIT_FAILED);
			} else if (result == -99 || result == -98) {
				handler.sendEmptyMessage(EDIT_SERVER_ERROR);
			} else if (result == -9) {
				handler.sendEmptyMessage(EDIT_EXIST);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Uses the id and password stored in fdList, so the user must be logged in for the
			// request to carry valid credentials.
			int result = api.EditEmail(fdList.getUserId(),
					fdList.getUserPassword(), email);
			return result;
		}
	}

	/*
	 * request
	 */
	public class UploadHeadImageAsyncTask extends AsyncTask<Void, Void, Integer> {

		private FindmeDataList fdList;
		private Handler handler;
		private Api api;

		/**
		 * Message codes sent to uploadHandler; they only need to differ from each other, since
		 * that handler handles no other codes.
		 */
		public static final int UPLOAD_OK = 1;
		public static final int UPLOAD_FAIL = 2;
		public static final int UPLOAD_SERVER_ERROR = 3;

		public UploadHeadImageAsyncTask(FindmeDataList fdList, Handler handler) {
			this.fdList = fdList;
			this.handler = handler;
			this.api = new Api();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Without tmp.jpg it returns -1, which onPostExecute treats like any other result that
			// is neither 0 nor -27 and reports as UPLOAD_SERVER_ERROR.
			File tmp = new File(folderPath + IMAGE_TMP_FILE_NAME);
			if (tmp.exists() && tmp.isFile()) {
				int status = api.sendHeadImage(fdList.getUserId(),
						fdList.getUserPassword(), tmp);
				return status;
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 0 maps to UPLOAD_OK and -27 to UPLOAD_FAIL; every other status maps to
			// UPLOAD_SERVER_ERROR.
			if (result == 0) {
				handler.sendEmptyMessage(UPLOAD_OK);
			} else if (result == -27) {
				handler.sendEmptyMessage(UPLOAD_FAIL);
			} else {
				handler.sendEmptyMessage(UPLOAD_SERVER_ERROR);
			}
		}

	}

	/**
	 * Static alias value read and cleared by the SET_NEW_ALIAS_NAME_OK case of handler.
	 */
	public static String new_Alias = null;

	/**** 圆角方法 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float a) {
		// Draws a rounded rectangle as a mask on a transparent ARGB_8888 bitmap, then draws the
		// source with SRC_IN so only pixels inside the mask remain. The corner radii are width/a
		// and height/a: with a = 2, a 120 by 80 image gets radii of 60 and 40, so the result is a
		// full ellipse.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, bitmap.getWidth() / a, bitmap.getHeight()
				/ a, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
