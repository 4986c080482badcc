/*
 * Shows a session's web page in a WebView, feeds it the user's location and identity through a
 * JavaScript bridge, and decides on exit whether to end the session on the server. onCreate picks
 * the page address and calls initView, which calls initWebView; handler messages 1 and 2 then show
 * and dismiss a loading dialog and start the GPS prompt, the one-time guide and the select dialog.
 * Broadcasts about other users joining, rejecting or ending the session open notice dialogs.
 * Leaving goes through exit, positiveButtonPress and taskFilter, which either finishes at once or
 * runs EndTask first. The static url, isShared, isCheckGps and isOpenWeb are shared by every
 * instance.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MaterialDialog;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.ServerAsyncTask;
import com.umeng.analytics.MobclickAgent;

public class Wasthere_Activity extends MyActivity{	
	/**
	 * Appended to the app's files directory in setCacheForWebView to form the path for the WebView
	 * database and app cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Set in onStart and cleared only in onDestroy, so isOpen stays true while the activity is
	 * stopped but not yet destroyed.
	 */
	private static boolean isOpenWeb = false;	
	/**
	 * Static and overwritten by each new instance; onCreate defaults it to true when extras exist
	 * but lack "is_shared", and taskFilter ends the session only when it is false.
	 */
	public static  boolean isShared =  false;	
	/**
	 * Static page address; its authority drives the link filter, and its session id is read by the
	 * receivers, taskFilter and the select dialog.
	 */
	public static  String url = "";
	private  boolean isCreater = false;		
	private  WebView showWV;
	boolean serverLoadStatus = false;	
	/**
	 * Static, so once the user answers the GPS prompt with either button, later instances in the
	 * same process skip the prompt and go straight to the guide check.
	 */
	private static  boolean isCheckGps = true;	
	private  Dialog progressDialog = null;	
	/**
	 * Stays true when the activity is opened without extras or without "isFirst" set to false;
	 * while it is true, taskFilter only finishes.
	 */
	private  boolean is_first = true;	
	private  boolean isHideShareButton;	
	private  boolean is_from_tasklist_activity = false;	
	private  FindmeDataList fdList;
	/**
	 * Set only when EndTask gets 0 back, so onDestroy does not ask the server to end the same
	 * session a second time.
	 */
	private  boolean is_clean = false;
	/**
	 * Copy of the counter kept by MyApp; 0 means the full-screen guide has not yet been dismissed.
	 */
	private  int openWebViewCount;
	
	private SelectDialog selectDialog;	
	private Button share;		
	
	FrameLayout layout_main ;


	RelativeLayout top_bar ;
	
	/**
	 * Fires on a broadcast whose action is the package name and pushes the latest location into
	 * the page.
	 */
	private  BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(MyApp.getInstance().getPackageName())) {
				gpsLocationOk();
			}
		}
	};	
	/**
	 * Message 1 (sent 500 ms after a load starts) shows the loading dialog, and message 2 (sent
	 * 1000 ms after a page finishes) rebuilds the select dialog. Because the page cannot finish
	 * before it starts, message 1 always arrives first, so the first message 2 finds the dialog
	 * showing and triggers the GPS and guide checks.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// A message may land after finish(), and no dialog should be shown on a closing
			// window.
			if (isFinishing())
				return;
			// The checks run only while the loading dialog is still up, so on later page loads, or
			// after the user cancels the dialog with back, message 2 just rebuilds the select
			// dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				if (isCheckGps)
					checkGPS();
				else
					checkOpenMapViewCount();
				if (isShared ==  true && !is_from_tasklist_activity)
					Toast.makeText(Wasthere_Activity.this,
							getString(R.string.share_send_ok), Toast.LENGTH_SHORT).show();
			}
			switch (msg.what) {
			case 1:
				progressDialog.show();
				break;
			case 2:
				
				Log.e("test","createSelectDialog...");

				createSelectDialog();

				break;
			}

		}
	};
	/**
	 * Counts updateInfo calls for this instance only; a new activity starts again at 0.
	 */
	int updateCount = 0;
	@Override
	protected void onStart() {
		super.onStart();
		isOpenWeb = true;
		// Location is started here only if the application has not already started it.
		if (MyApp.getInstance().isInitGaodeLocation == false)
			MyApp.getInstance().startGaodeLocation();
		MyApp.getInstance().appendLogContext(
				"打开地图界面,高德定位状态:" + MyApp.getInstance().isInitGaodeLocation);
	}

	public static boolean isOpen() {
		return isOpenWeb;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_ad);

		initActionBar();
		
		openWebViewCount = MyApp.getOpenMapViewCount();

		fdList = FindmeDataList.getFindmeDataList();
		
		Intent getData = getIntent();
		Bundle b = getData.getExtras();

		if (b != null) {

			// Missing keys fall back to these defaults; note that "is_shared" defaults to true,
			// which keeps taskFilter from ending the session.
			is_first = b.getBoolean("isFirst", true);
			isHideShareButton = b.getBoolean("hide_share_button", false);
			isCreater = b.getBoolean("is_create_user", false);
			isShared = b.getBoolean("is_shared", true);
			is_from_tasklist_activity = b.getBoolean("tasklist_activity", false);
			// With "isFirst" true no page is built, so showWV and progressDialog stay null and the
			// handler never receives a message.
			if (!is_first) {
				url = b.getString("long_url");
				System.out.println("网页" + url);
				initView();
			}

			// share is assigned in initActionBar, which must run before this line.
			if (isHideShareButton)
				share.setVisibility(View.GONE);

		} else {
			// Without extras the address comes from the last stored session, if there is one.
			handleIntent();
		}
		// Every receiver registered below is unregistered without a guard in onDestroy, so a new
		// receiver needs both steps.
		exitReceiver = new ExitReceiver();
		exitReceiver.aty = this;
		IntentFilter exitFilter = new IntentFilter();
		exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
		registerReceiver(exitReceiver, exitFilter);
	
		IntentFilter thisExitFilter = new IntentFilter();
		thisExitFilter.addAction("com.welmera.yeexm.exitwasthere");
		registerReceiver(wasthereActivityExitReceiver, thisExitFilter);
		
		// 接收结束任务的信息
		IntentFilter endFilter = new IntentFilter();
		endFilter.addAction("com.welmera.yeexm.exit_web_view");
		registerReceiver(userEndTaskReceiver, endFilter);	
		
		// 接收用户进入了地图信息
		IntentFilter userInFilter = new IntentFilter();
		userInFilter.addAction("com.welmera.yeexm.user_in_task");
		registerReceiver(userInTaskReceiver, userInFilter);

		// 接收用户拒绝了地图信息
		IntentFilter userRejectFilter = new IntentFilter();
		userRejectFilter.addAction("com.welmera.yeexm.user_reject_task");
		registerReceiver(userRejectTaskReceiver, userRejectFilter);	
		
		registerBoradcastReceiver();// 广播回调
		System.gc();
		fdList.setReload(true);
		// Paired with the setConfigCallback(null) call in onDestroy.
		OtherUtil.setConfigCallback((WindowManager) getApplicationContext().
				getSystemService(Context.WINDOW_SERVICE));
	}
	
	
	/**
	 * Shows the full-screen guide the first time a page is opened with the share button visible;
	 * otherwise it goes straight to the select dialog. Nothing happens when the count is 0 and the
	 * share button is hidden, and then the count stays at 0.
	 */
	private void checkOpenMapViewCount(){
		if(openWebViewCount == 0 && !isHideShareButton){
			
			final WindowManager mWindowManager = (WindowManager) MyApp.getInstance().
					getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            
            DisplayMetrics DM = new DisplayMetrics();
            mWindowManager.getDefaultDisplay().getMetrics(DM);
            // The dialog window is sized to the full screen in pixels, for example 1080 by 1920,
            // so the guide covers the page.
            int screenWidth = MyApp.getInstance().getApplicationContext().
            		getResources().getDisplayMetrics().widthPixels;
            int screenHeight = MyApp.getInstance().getApplicationContext().
            		getResources().getDisplayMetrics().heightPixels;
            layoutParams.width = screenWidth;
            layoutParams.height = screenHeight;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.gravity = Gravity.CENTER;

			                final Dialog dialog =new Dialog(this, R.style.dialog);   
			                LayoutInflater inflater = LayoutInflater.from(this);  
			                View view = inflater.inflate(R.layout.guide_map_view, null);  
			                dialog.setContentView(view);  
			                dialog.setCancelable(true);// 可以用“返回键”取消 
			                dialog.setCanceledOnTouchOutside(true);// 可以点击外部取消 
							Button b = (Button) view.findViewById(R.id.ActionBar_share);
							b.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								// 关闭按钮

									dialog.dismiss();

								}
							});

					        // Tapping anywhere on the guide also closes it, so every way out ends
					        // in the dismiss listener below.
					        view.setOnClickListener(new View.OnClickListener() {  
					            @Override  
					            public void onClick(View v) {  
					                dialog.dismiss();  
					            }  
					        });  
					        //获得dialog的window窗口
					        
					        Window window = dialog.getWindow();  
					        window.setAttributes(layoutParams);  
					        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							// The select dialog opens for a creator whose session is not shared
							// and was not opened from the task list, the same rule as the branch
							// below.
							if(!isHideShareButton){
									if(isCreater &&!isShared &&!is_from_tasklist_activity){
										createSelectDialog();
										selectDialog.show();
									}
							}							
							// Runs on every way the guide can close, so the guide is shown only
							// once while MyApp keeps the count.
							addOpenMapViewCount();
						
						}
					});
					      dialog.show();  
			
		}else if(openWebViewCount >0){
			
			if(!isHideShareButton){
				if(!isHideShareButton &&  isCreater && !isShared &&!is_from_tasklist_activity){
					createSelectDialog();
					selectDialog.show();
				}
				
				
			}		          
			
		}
		
	
	}
	private void addOpenMapViewCount(){
		openWebViewCount = openWebViewCount + 1;
		MyApp.setOpenMapViewCount(openWebViewCount);
	}
	
	/**
	 * Asks the user to turn on location when neither provider is enabled. Either way the guide
	 * check follows, because the dialog's dismiss listener calls checkOpenMapViewCount. The return
	 * value only reports whether a provider was already on.
	 */
	private boolean checkGPS() {
		if (!isOPen(this)) {
			 final   MaterialDialog d = new MaterialDialog(this);
			d.setTitle(getString(R.string.alert_title));
			d.setTitleColor(Color.parseColor("#58658b"));
			d.setMessage(getString(R.string.info_gps));

			d.setPositiveButton(getString(R.string.set), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
					openGPS(Wasthere_Activity.this);
					// Set after the settings screen is launched, so the prompt is not repeated
					// even if the user leaves location off.
					isCheckGps = false;
				}
			});
			d.setPositiveButtonTextColor(Color.parseColor("#58658b"));
			d.setNegativeButton(getString(R.string.btn_ignore),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							d.dismiss();
							isCheckGps = false;
						}
					});

			d.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					checkOpenMapViewCount();
				}
			});
			d.show();
			return false;
		} else {
			checkOpenMapViewCount();
			return true;
		}
	}

	/**
	 * Returns true when either the GPS provider or the network provider is enabled, so
	 * network-only location also passes.
	 */
	public boolean isOPen(final Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络定位
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}

		return false;
	}

	public void openGPS(final Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(intent, 112);
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MyApp.getInstance().getPackageName());
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * Calls the page's initLatlng with the last position and the accuracy joined by a comma, the
	 * same string getLatlng returns; the call is skipped when no page was built.
	 */
	private void gpsLocationOk() {
		Log.e("test","gpsLocationOk..");

		if (showWV != null) {
			String info = FindmeDataList.getFindmeDataList().getLastLatLng()
					+ "," + FindmeDataList.getFindmeDataList().getAccuracy();
			showWV.loadUrl("javascript:initLatlng('"+info+"')");
		}
	}

	private void handleIntent() {
		FindmeData fd = FindmeDataList.getLastFindmeData();
		if (fd != null) {
			url = fd.getLastUrl();
	        Log.e("test","Wasthere_Activity url = "+url);
			initView();
		}
	}
	
	/**
	 * Keeps the previous selectDialog, or null, when the activity is finishing, so callers that
	 * show it right after must accept that.
	 */
	private void createSelectDialog(){
		if(!isFinishing()){
			selectDialog =  new SelectDialog(this,
					R.style.loading_dialog, url, fdList);
		}
		
	}

	/**
	 * Builds the loading dialog before the WebView, because initWebView queues message 1, which
	 * shows that dialog.
	 */
	private void initView() {

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_simple,
				null);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.dialog_view);

		progressDialog = new Dialog(this, R.style.loading_dialog);

		progressDialog.setContentView(layout,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				progressDialog.dismiss();
			}
		});

						
	     layout_main = (FrameLayout)findViewById(R.id.layout_main);	
			 
		initWebView();

	}
	
	/**
	 * Can be called again: it clears the container and destroys any earlier WebView before
	 * building a new one.
	 */
	private void initWebView(){		
		
		layout_main.removeAllViews();
		
		if(showWV!=null)
			showWV.destroy();
		
		// Uses the application context so the WebView does not hold this activity.
		showWV = new WebView(getApplicationContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		showWV.setLayoutParams(lp);
		showWV.setBackgroundColor(Color.parseColor("#dfe9f1"));
		
		showWV.setWebChromeClient(new WebChromeClient() {//使用WebChromeClient方式
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
			      GeolocationPermissions.Callback callback) {	      
			  // Grants geolocation to every origin without retaining the choice, so no prompt is
			  // ever shown.
			  callback.invoke(origin, true, false);
			}});
		showWV.setWebViewClient(new MyWebViewClient());
		WebSettings ws = showWV.getSettings();
		 

		ws.setJavaScriptEnabled(true);
		ws.setDatabaseEnabled(true);
		setCacheForWebView(showWV);			
		// The page reaches WebAppInterface as window.Android.
		showWV.addJavascriptInterface(new WebAppInterface(), "Android");
		// ---打开本地缓存功能 ---
		ws.setDomStorageEnabled(true);
		// ---让webview支持html5的地理定位功能---  
		ws.setGeolocationEnabled(true);
		// 设置定位功能的数据库路径
		showWV.getSettings().setGeolocationDatabasePath(MyApp.strParentFolder);
		
		showWV.getSettings().setSupportZoom(false);
		showWV.getSettings().setBuiltInZoomControls(true);
		layout_main.addView(showWV);
		showWV.loadUrl(url);
		// Shows the loading dialog after 500 ms, unless the handler sees the activity finishing.
		handler.sendEmptyMessageDelayed(1, 500);
	}



	/**
	 * Steps back through the page history first and offers to leave only when there is none.
	 */
	public void login_back(View v) {
		if (showWV != null && showWV.canGoBack()) {
			showWV.goBack();
		} else {
				exit();
		}
	}

	public void btnmainright(View v) {

	}

	@Override
	public void onBackPressed() {
		// no page is shown when there was no session to open
		if (showWV != null && showWV.canGoBack()) {
			showWV.goBack();
		} else {
			// An open select dialog is closed before back can lead to exit.
			if (selectDialog != null && selectDialog.isShowing())
				selectDialog.cancel();
			else
				exit();
		}

	}

	/**
	 * Asks once; after the user confirms, MyApp remembers the choice and later exits skip the
	 * dialog.
	 */
	private void exit() {
		boolean isHideMap =  MyApp.getIsHideMapViewExitDialog();
		if(isHideMap){
			positiveButtonPress();
		}else{
			final MaterialDialog dialog = new MaterialDialog(this,false);
			dialog.setTitle(getString(R.string.dialog_exitwebview_title));
			dialog.setTitleColor(Color.parseColor("#58658b"));
			dialog.setMessage(getString(R.string.dialog_exitwebview_message));		
			dialog.setPositiveButton(getString(R.string.float_window_positive_button_known), new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					positiveButtonPress();	
					MyApp.setIsHideMapViewExitDialog(true);
				}
			});
			dialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));
			// Returning true for back consumes the key, so the dialog can only be closed with its
			// button.
			dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;		
				}
			});		
			dialog.show();		
		}		
	}
	
	/**
	 * Stops the page's timer, then drops the last stored session locally and reports it to the
	 * server, unless it is in share mode or marked shared. Finishing is then left to taskFilter.
	 */
	private void positiveButtonPress(){
		if (showWV != null)
			showWV.loadUrl("javascript:stopTimer()");
		FindmeData fd = FindmeDataList.getLastFindmeData();
		if(fd!=null){
			Log.e("test","FindmeDataList removeData "+fd.getLastSessionId()+" "+fd.isShareMode());
			if (!fd.isShareMode()) {
				if (!fd.isShare()) {
					String sId = fd.getLastSessionId();
					FindmeDataList.removeData(fd);
					// With no network the entry is removed locally and the server is not told.
					if (MyApp.getInstance().getNetworkStatus()) {
						ServerAsyncTask testTask = new ServerAsyncTask(null);
						String[] param = { "4", sId };
						testTask.execute(param);
					}
				}
			}
			
		}
		
		taskFilter();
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
	private void clearCache(){		
		showWV.removeAllViews();
		showWV.clearCache(true);		
		showWV.clearFormData();
	}
	/**
	 * The stopTimer call is queued before the cache is cleared and the WebView is destroyed.
	 */
	@Override
	public void onDestroy() {
		
		Log.e("test","****wasther onDestroy ");
		if (showWV != null) {
			showWV.loadUrl("javascript:stopTimer()");
			clearCache();
		}
		OtherUtil.setConfigCallback(null);
		super.onDestroy();
		if (showWV != null) {
			layout_main.removeAllViews();

			showWV.destroy();
		}
		if (mBroadcastReceiver != null) {
			try {
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		unregisterReceiver(wasthereActivityExitReceiver);		
		unregisterReceiver(exitReceiver);
		unregisterReceiver(userEndTaskReceiver);	
		unregisterReceiver(userInTaskReceiver);
		unregisterReceiver(userRejectTaskReceiver);	
		isOpenWeb = false;
		// Unless EndTask already reported 0, taskFilter runs once more here; for a creator's
		// unshared session this starts another EndTask.
		if(!is_clean)
			taskFilter();
	}

	/**
	 * Only a creator who opened a session page that is not shared ends it on the server through
	 * EndTask, which finishes when the server replies; every other case finishes at once.
	 */
	private void taskFilter() {
		if (!is_first) {
			if (isCreater) {
				if (!isShared) {
					EndTask endTask = new EndTask(getSessionId(url), fdList);
					endTask.execute();
				} else
					finish();
			} else
				finish();
		}

		else
			finish();

	}	
	
	/**
	 * Sets up the custom action bar; it must run before onCreate reads the share button.
	 */
	private void initActionBar(){
		ActionBar ab = getActionBar();
		ab.setCustomView(R.layout.actionbar_share);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		KitkatStyle.Translucent(this);
		TextView title = (TextView)findViewById(R.id.ActionBar_Title);
		title.setText(getString(R.string.info_title));
		
		Button back = (Button)findViewById(R.id.ActionBar_Back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_back(v);
				
			}
		});
		
		share = (Button)findViewById(R.id.ActionBar_share);
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first tap only builds the dialog; later taps toggle it between shown and
				// cancelled.
				if(selectDialog == null)
					createSelectDialog();
				
				else if(selectDialog.isShowing())
					selectDialog.cancel();
				else
					selectDialog.show();
				
				
				
			}
		});
	}

	private ExitReceiver exitReceiver;

	/**
	 * An outside request to close this screen takes the same path as leaving normally.
	 */
	private  BroadcastReceiver wasthereActivityExitReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			taskFilter();
		}
	};	

	// 获取sessionId
	private String getSessionId(String url) {
		// For example, ".../s/z?id=42&x=1" gives "42&x=1", since everything after the prefix is
		// kept.
		String prefix = "s/z?id=";
		// a url without it names no session
		if (url.indexOf(prefix) < 0)
			return "";
		int count = url.indexOf(prefix) + prefix.length();
		return url.substring(count);
	}

	// 任务end task
	public class EndTask extends AsyncTask<Void, Void, Integer> {
		private String session_id;
		private FindmeDataList fdList;
		private Api api;

		/**
		 * Asks the server to end session_id with the stored user id and password, then always
		 * finishes; a result of 0 also sets is_clean.
		 */
		public EndTask(String session_id, FindmeDataList fdList) {
			this.session_id = session_id;
			this.fdList = fdList;
			api = new Api();
		
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result = api.endTask(fdList.getUserId(),
					fdList.getUserPassword(), session_id);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0)
				is_clean = true;
			finish();
			super.onPostExecute(result);
		}
	}
	

	/**
	 * Keeps page navigation inside the WebView only for the page's own server and clears the view
	 * when a load fails.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			serverLoadStatus = false;
			super.onPageStarted(view, url, favicon);
		}

		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			Log.e("test","onExceededDatabaseQuota...");
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		public void onPageFinished(WebView view, String url) {

			Log.d("testTimeout", "onPageFinished...........");
			// Rebuilds the select dialog after every finished page and, on the first one,
			// dismisses the loading dialog.
			handler.sendEmptyMessageDelayed(2, 1000);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops the load and blanks the view, so the WebView's error page is not left on
			// screen.
			view.stopLoading();
			// 清除页面内容
			view.clearView();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String link) {
			// only the task's own server is opened here, beside the app's bridge; any other
			// site goes to the browser
			String server = Uri.parse(link).getAuthority();
			// A link with no authority, or a page address with none, fails this test and goes to
			// an external app.
			if (server != null && server.equals(Uri.parse(url).getAuthority()))
				view.loadUrl(link);
			else
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			// Always true, because both branches have already handled the link.
			return true;
		}
	}
	
	
	/**
	 * Collects join and reject notices until the user taps the dialog button, so several events
	 * arrive as one list.
	 */
	private StringBuffer  eventStringBuffer = new StringBuffer();
	/**
	 * Reacts only to events for the session in the current page that carry an alias; session ids
	 * are compared ignoring case.
	 */
	private BroadcastReceiver userInTaskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {			
			String session_id = intent
					.getStringExtra("session_id");
			String alias= intent
					.getStringExtra("alias");
			if (session_id != null && session_id.equalsIgnoreCase(getSessionId(url))
					&& alias!= null) {				
				openUserInTaskDialog(session_id,alias,1);

			}
		};
	};
	
private BroadcastReceiver userRejectTaskReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String session_id = intent
					.getStringExtra("session_id");
			String alias = intent
					.getStringExtra("alias");
			if (session_id != null && session_id.equalsIgnoreCase(getSessionId(url))
					&& alias!= null) {				
				openUserInTaskDialog(session_id,alias,2);
			}
		};
	};
	/**
	 * Tells the user that another person ended this page's session; leaving then goes through
	 * taskFilter.
	 */
	private BroadcastReceiver userEndTaskReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String end_session_id = intent
					.getStringExtra("session_id");
			final String aliasString = intent
					.getStringExtra("alias");
			 if (end_session_id != null) {
				 System.out.println(end_session_id);
 				if (end_session_id.equalsIgnoreCase(getSessionId(url)) && aliasString!= null) {
 					openCreateUserEndTaskDialog(aliasString);

 				}
 			}
		}
	};
	
	
	// 显示参与者结束任务的提示信息
		private void openCreateUserEndTaskDialog(String alias) {
			// The dialog consumes back, so the user must tap the button, which runs taskFilter.
			final MaterialDialog dialog = new MaterialDialog(Wasthere_Activity.this,
					false);

			dialog.setTitle(getString(R.string.task_list_dialog_title));
			dialog.setTitleColor(Color.parseColor("#58658b"));
			// The "XXX" placeholder in the template is replaced with the other user's alias.
			String message = getString(R.string.dialog_exit_message).replace(
					"XXX", alias);
			dialog.setMessage(message);
			dialog.setPositiveButton(
					getString(R.string.float_window_positive_button_known),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {												
							taskFilter();
						}
					});
			dialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));

			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return (keyCode == KeyEvent.KEYCODE_BACK);
				}
			});
			dialog.show();
		}
		private MaterialDialog userInDialog = null;
	/**
	 * Replaces any open notice with a new dialog showing every message collected so far. Flag 1
	 * uses the join template and flag 2 the reject template; any other flag leaves the template
	 * "XXX", so the message is just the alias.
	 */
	private void openUserInTaskDialog(String session_id, String alias,
			int flag) {
			
		if (userInDialog != null) {
			userInDialog.dismiss();
					  	
		}
		
		userInDialog  = new MaterialDialog(Wasthere_Activity.this);
		String oldString = "XXX";

		if (flag == 1) {
			oldString = getString(R.string.in_map_task);
		} else if (flag == 2) {
			oldString = getString(R.string.reject_map_task);
		}
		
		String message = oldString.replace("XXX", alias);
		
		// Each message is added on its own line, so three quick events show three lines in one
		// dialog.
		eventStringBuffer.append(message+"\r\n");

		userInDialog.setTitle(getString(R.string.task_list_dialog_title));
		userInDialog.setTitleColor(Color.parseColor("#58658b"));
		userInDialog.setMessage(eventStringBuffer.toString());
		userInDialog.setPositiveButton(
				getString(R.string.float_window_positive_button_known),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
												
						userInDialog.dismiss();
						// The list is cleared only through this button; closing the dialog any
						// other way keeps the old lines for the next notice.
						eventStringBuffer = new StringBuffer();

					}
				});
		userInDialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));

		
		userInDialog.show();
	}
	
	/**
	 * Serves cached pages even when stale and uses the network only when nothing is cached. The
	 * database and app cache both live under the files directory plus "/webcache".
	 */
	public static void setCacheForWebView(WebView mWebView){
        if (mWebView != null) {
             mWebView.getSettings().setJavaScriptEnabled(true);
             mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);
             mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
             mWebView.getSettings().setDomStorageEnabled(true);
             mWebView.getSettings().setDatabaseEnabled(true);
             String cacheDirPath = MyApp.getInstance().getApplicationContext().getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;
             Log.e("Wasthere", "cacheDirPath=" + cacheDirPath);
             mWebView.getSettings().setDatabasePath(cacheDirPath);
             mWebView.getSettings().setAppCachePath(cacheDirPath);
             mWebView.getSettings().setAppCacheEnabled(true);
       }
	}
	
	/**
	 * Methods the page calls through window.Android; the WebView runs them on its own thread, not
	 * on the main thread.
	 */
	public class WebAppInterface {		 	
		        
	        @JavascriptInterface
	        public float getCurrentSpeed() {
	            return FindmeDataList.getFindmeDataList().getCurrentSpeed();
	        }
	        @JavascriptInterface
	        public void addClientEvent() {
	        	// Plays a long vibration and the default notification sound together.
	        	MyApp.runLongVibrator();      	
			    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
			    r.play();       
	        }
	        
	       
	        //目前没有更新的功能
	        @JavascriptInterface
	        public void androidUpdate() {
	        }
	        @JavascriptInterface
	        public String getAliasName (){
	        	return FindmeDataList.getFindmeDataList().getUserAliasName();
	        }
	        @JavascriptInterface
			public String getCookieId(){
				// The page receives the stored user id with "YC_" in front, for example "YC_1234".
				return "YC_"+FindmeDataList.getFindmeDataList().getUserId();
			}
	        @JavascriptInterface
			public String getLatlng(){
				// Same "position,accuracy" string that gpsLocationOk pushes into the page.
				return FindmeDataList.getFindmeDataList().getLastLatLng()+","
						 +FindmeDataList.getFindmeDataList().getAccuracy();
			}
	        @JavascriptInterface
			public void jsPrint(String info){ 
				Log.e("test","********jsPrint  "+info);
			}
	        // 首次及之后每十次更新时保存数据
	        @JavascriptInterface
			public void updateInfo(String info) {	
				// Every call updates the stored session's location; the list is saved on the first
				// call and on every tenth, so calls 1, 10, 20 and 30 write and the rest do not.
				FindmeData fd = FindmeDataList.getLastFindmeData();
				if(fd!=null){
					
					fd.setLastLocationInfo(info);
					boolean isWrite = false;
					updateCount++;	
					if(updateCount <=1)
						isWrite = true;
					else if(updateCount%10 == 0)
						isWrite = true;
					if(isWrite)
					{
						FindmeDataList.SaveObjectData();
					}
				}
				
				
			}	
	        @JavascriptInterface
			public void updateCache(String myid,String clientNum){
	        	Log.e("test","myid "+myid+" clientNum "+clientNum);
				FindmeData fd = FindmeDataList.getLastFindmeData();
				if(fd!=null){
					fd.setMyid(myid);
					// A clientNum that is not an integer makes Integer.valueOf throw, after myid
					// has already been stored.
					fd.setClientNumber(Integer.valueOf(clientNum));
				}
		}

	    }
	
}
