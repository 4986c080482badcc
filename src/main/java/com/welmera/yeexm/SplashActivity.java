/*
 * Runs the launch screen. On create it counts the run, starts push registration, stores the
 * first-launch time, copies the launcher icon, starts location work and checks connectivity. Once
 * online, checkNetWork posts a delayed step: Initialization handles expired entries, then checkGps
 * and initLoginView either log in in the background with stored credentials or show a three-page
 * intro with login and register buttons. The Login task and the buttons only post message codes to
 * the shared handler, which picks the next activity and decides whether this screen finishes.
 * Results from those screens and from the settings screens come back through onActivityResult,
 * which finishes or re-runs a check.
 */
package com.welmera.yeexm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmera.yeexm.ContactUtil.ContactObjectList;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.multiserver.ServerTestAsyncThread;
import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.MaterialDialog;
import com.welmera.yeexm.util.ServerAsyncTask;
import com.google.android.gcm.GCMRegistrar;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;



public class SplashActivity extends Activity {
	/**
	 * Handler message codes: msg_ok, msg_network_error and msg_other_error move on and finish this
	 * screen, msg_skip does nothing, and the rest open the login or register screen for a result.
	 */
	final static  int  msg_ok=0x100;
	final static  int  msg_network_error=0x111;
	final static  int  msg_other_error=0x200;
	final static  int  msg_login=0x300;
	final static  int  msg_register=0x301;
	final static  int  msg_skip=0x302;
	final static  int  msg_user_pwd_error=0x303;
	final static  int  msg_user_name_error=0x304;
	/**
	 * Request codes for the location settings and system settings screens, matched in
	 * onActivityResult to re-run checkGps or checkNetWork.
	 */
	private static int open_gps=1111;	
	private static int open_network=2222;	
	/**
	 * Pending start-up step posted by checkNetWork, kept so a later check or onDestroy can cancel
	 * it before it runs.
	 */
	Runnable mRunnable;
	boolean getNewGcmId=false;
	
	private ViewPager vp_view;
	private  ImageView iv_splash ;
	private RelativeLayout rl_login;
	private ImageView iv_t ;
	private FindmeDataList fdList;
	
	private LocationManager locationManager;

	/**
	 * Screen width in pixels, used by the page-scroll listener to bound how far the offset may
	 * drop before the caption fade is skipped.
	 */
	private int width;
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
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Translucent();
		fdList = FindmeDataList.getFindmeDataList();
		
		locationManager =  (LocationManager) SplashActivity.this.getSystemService(Context.LOCATION_SERVICE);
		// Increments the run count held by MyApp on every onCreate, including recreation of this
		// activity.
		int num=MyApp.getAppRunNum();
		MyApp.setAppRunNum(num+1);
		init_push_service();
		
		
		DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( metric );
         width = metric.widthPixels; 
		
		// A first-launch time below 1 means it was never set, so the current time is stored and
		// saved once; later launches keep that value.
		if(FindmeDataList.getFindmeDataList().getFirstTimer()<1){
			FindmeDataList.getFindmeDataList().setFirstTimer(FindmeServices.getMillis(new Date()));
			FindmeDataList.SaveObjectData();
		}

		// The result is ignored; when online it only schedules the rest of start-up two seconds
		// later, so the lines below run in both cases.
		checkNetWork();

		// The location service and the one-shot location request start on every creation, whatever
		// the network check found.
		startService(new Intent(this, com.welmera.yeexm.service.MyLocationService.class));
		MyApp.getInstance().startGaodeLocationOnce();
		putIcon();
		cleanNotification();
			}

	private void cleanNotification() {
		NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try{
			// Cancels notification id 0; any exception is swallowed so the launch continues.
			mManager.cancel(0);
		}catch (Exception e){}

	}

	// Copies the launcher icon from the assets into the app's parent folder
	private void putIcon(){
		String mapIconFileName = "ic_launcher.png";
		File folder = new File(MyApp.strParentFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
		// Any existing copy is deleted first, so the asset's current contents always replace it.
		File pngfile = new File(folder.toString() + "/" + mapIconFileName);
		if (pngfile.exists() && pngfile.isFile()) { 
			Log.e("test", "initIcon");
			pngfile.delete();
		}

		AssetManager assets = this.getAssets();
		try {
			InputStream is = assets.open(mapIconFileName);
			// available() is taken as the whole asset size and a single read fills the buffer;
			// only the count that read returns is written to the file.
			int fileSize = is.available();
			byte[] buffer = new byte[fileSize];
			int count = is.read(buffer);
			FileOutputStream fos = null;
			fos = new FileOutputStream(pngfile);
			fos.write(buffer, 0, count);
			fos.flush();
			fos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void initLoginView() {
		
		// The stored login flag picks the path: saved credentials run the Login task, which
		// reports through handler; otherwise the device number is stored and the intro pager is
		// shown.
		final boolean isLogin=fdList.getisLogin();
		if(isLogin){
			Login login= new Login(handler,fdList);
			login.execute();
		}else{

			writePhoneNumber(this);
			init_not_login();
		}
	}

	private void checkGps() {




		// Forwards straight to initLoginView, both after the delayed start-up step and on return
		// from the location settings screen.
		initLoginView();

	}

	private boolean isGpsOpen() {
		boolean gpsStatus = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean newworkstatus=locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// True when either the GPS or the network location provider is enabled.
		boolean flag=gpsStatus||newworkstatus;
		return flag;
	}
	private MaterialDialog openGpsDialog=null;
	private void openGpsDialog(){
		
		// Built once and reused, so later calls only show the same dialog again.
		if(openGpsDialog==null){
			
			openGpsDialog=new MaterialDialog(this);
			openGpsDialog.setMessage(getString(R.string.info_gps));
           
			openGpsDialog.setPositiveButton(getString(R.string.textview_addtime_ok), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// Opened for a result so onActivityResult re-runs checkGps on return.
					startActivityForResult(intent,open_gps);
					openGpsDialog.dismiss();
					
				}
			});
		}

		openGpsDialog.show();
	}

	private MaterialDialog noNetWorkDialog=null;
	/**
	 * Returns true when online: it marks MyApp.isTestService, starts the server test thread and
	 * posts a new start-up step two seconds later. When offline it shows the reusable no-network
	 * dialog and returns false.
	 */
	private boolean checkNetWork() {
		boolean check=true;
		if(MyApp.getInstance().getNetworkStatus()){
			if(noNetWorkDialog!=null){
				// online now: closing the dialog must not run this check a second time
				noNetWorkDialog.setOnDismissListener(null);
				noNetWorkDialog.dismiss();
			}
            Log.e("test", "start ServerTestAsyncThread...");
			MyApp.isTestService=true;
			new Thread(new ServerTestAsyncThread()).start();
			// Only one start-up step is pending at a time, so two successful checks within two
			// seconds run Initialization and checkGps once.
			handler.removeCallbacks(mRunnable);
			mRunnable = new Runnable() {

				@Override
				public void run() {
					Initialization();
					checkGps();
				}
			};
			handler.postDelayed(mRunnable,2000);
		}else{
			if(noNetWorkDialog==null){
				noNetWorkDialog = new MaterialDialog(this);
				noNetWorkDialog
						.setTitle(getString(R.string.splash_NoNetworkNotificationTitle));
				noNetWorkDialog
						.setMessage(getString(R.string.splash_NoNetworkNotificationContent));
				noNetWorkDialog.setNegativeButton(
						getString(R.string.splash_NoNetworkNotificationExit),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								finish();

							}
						});
				noNetWorkDialog
						.setPositiveButton(
								getString(R.string.splash_NoNetworkNotificationRetry),
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The check runs before the settings screen opens; when
										// the settings screen returns, onActivityResult checks
										// again.
										checkNetWork();

										Intent open_net_work_setting = new Intent(Settings.ACTION_SETTINGS);
										startActivityForResult(open_net_work_setting,open_network);

									}
								});
			}
			
			// Any dismissal of the dialog while offline re-runs checkNetWork, so while the device
			// stays offline the dialog keeps coming back.
			noNetWorkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					checkNetWork();
					
				}
			});
			
			noNetWorkDialog.show();	
			check=false;
		}
		return check;
		
	}

	private void init_push_service(){

		try {
			Context mContext=MyApp.getInstance().getApplicationContext();
			PushManager.getInstance().initialize(mContext);

			if (!GCMRegistrar.isRegistered(mContext)) {
				// Registers only when no registration exists yet.
				GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");
			}
			Log.e("test","push_service_start");

		}catch (Exception e){
			// Push setup failures go to the stack trace and MyApp's log buffer, and start-up
			// continues.
			e.printStackTrace();
			MyApp.getInstance().appendLogContext(e.toString());
		}

	}
	
	
	/**
	 * Hides the splash image, shows the login layout and fills the pager with three image pages;
	 * the handler calls it again after a failed stored login.
	 */
	private void init_not_login() {
		iv_splash=(ImageView)findViewById(R.id.iv_splash);
		iv_splash.setVisibility(View.GONE);
		
        rl_login = (RelativeLayout)findViewById(R.id.rl_login);
		rl_login.setVisibility(View.VISIBLE);
		
		vp_view=(ViewPager)findViewById(R.id.vp_view);
		iv_t=(ImageView)findViewById(R.id.iv_t);
		
        List<View> list = new ArrayList<View>();  
        View view1 = getView(R.drawable.p1);  
        View view2 = getView(R.drawable.p2);  
        View view3 = getView(R.drawable.p3);  
        list.add(view1);  
        list.add(view2);  
        list.add(view3);  
        
        final View view_v1=findViewById(R.id.view_v1);
        final View view_v2=findViewById(R.id.view_v2);
        final View view_v3=findViewById(R.id.view_v3);
        
        
        SplashViewPagerAdapter  myAdapter = new SplashViewPagerAdapter(list);  
        vp_view.setAdapter(myAdapter);   
        // Each page index lights its own indicator dot and sets the matching caption image;
        // indexes outside 0 to 2 change nothing.
        vp_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	// Pixel offset from the previous scroll callback, compared with the current offset to
        	// tell drag direction.
        	private int lastOffsetPixels=0;
			@Override
			public void onPageSelected(int position) {
				
				if(position == 0){
					view_v1.setBackgroundResource(R.drawable.shape_circlewhite);
                	view_v2.setBackgroundResource(R.drawable.shape_circledust);
                	view_v3.setBackgroundResource(R.drawable.shape_circledust);
					iv_t.setImageResource(R.drawable.t1);
                	
                } else if (position == 1){
					view_v1.setBackgroundResource(R.drawable.shape_circledust);
                	view_v2.setBackgroundResource(R.drawable.shape_circlewhite);
                	view_v3.setBackgroundResource(R.drawable.shape_circledust);
					iv_t.setImageResource(R.drawable.t2);
                	}
                else if(position == 2){
					view_v1.setBackgroundResource(R.drawable.shape_circledust);
                	view_v2.setBackgroundResource(R.drawable.shape_circledust);
                	view_v3.setBackgroundResource(R.drawable.shape_circlewhite);
					iv_t.setImageResource(R.drawable.t3);
                }
            }
			

			// Fades the caption image depending on the scroll direction
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// A growing offset is a forward drag, so the caption alpha follows the offset,
				// e.g. an offset of 0.3 gives alpha 0.3.
				if(positionOffsetPixels-lastOffsetPixels>0){
					iv_t.setAlpha(positionOffset);
				}else if(positionOffsetPixels-lastOffsetPixels<=0&&positionOffsetPixels-lastOffsetPixels>1-width){
					iv_t.setAlpha(1-positionOffset);
				}
				// Stored after every callback so the next call compares against it.
				lastOffsetPixels = positionOffsetPixels;

            }
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        
        Button not_Login_Login=(Button)findViewById(R.id.not_Login_Login);
        Button not_Login_register=(Button)findViewById(R.id.not_Login_register);
        
        not_Login_Login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The button only posts a code; the handler opens the screen for result code 0,
				 // so a successful login or registration can close this activity.
				 handler.sendEmptyMessage(msg_login);
				
			}
		});
        
        not_Login_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 handler.sendEmptyMessage(msg_register);
				
			}
		});
		
	}
	  private View getView(int imageResId) {  
	        // Inflated without a parent because the adapter adds each page to the pager in
	        // instantiateItem.
	        View view = LayoutInflater.from(this).inflate(  
	                R.layout.view_splashpage, null);  
	        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);  
	        iv_image.setImageResource(imageResId);  
	        return view;  
	    }  


	@Override
	protected void onDestroy() {
		// Cancels the pending start-up step so it cannot run Initialization or start a screen
		// after this activity is destroyed.
		handler.removeCallbacks(mRunnable);
		super.onDestroy();

	}

	/**
	 * Created on the main thread, so messages posted from the Login task's background thread are
	 * handled here, where activities can be started.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == msg_other_error) {
				Intent loginIntent = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivity(loginIntent);
				finish();

			}else if(msg.what==msg_network_error){

				// A network failure during stored login still opens the login screen with a toast,
				// and this screen finishes at once.
				Intent loginInten = new Intent(SplashActivity.this,
						LoginActivity.class);
				loginInten.putExtra("activity",
						SplashActivity.class.getName());
				startActivityForResult(loginInten, 0);
				Toast.makeText(SplashActivity.this, getString(R.string.register_network_error),
						Toast.LENGTH_SHORT).show();
				finish();

			} else if (msg.what == msg_ok) {
				Intent mainActivity_it = new Intent(SplashActivity.this,
						MainActivityTest.class);

				startActivity(mainActivity_it);
				finish();
			}else if(msg.what==msg_login){
				Intent loginInten = new Intent(SplashActivity.this,
						LoginActivity.class);
				loginInten.putExtra("activity",
						SplashActivity.class.getName());
				startActivityForResult(loginInten, 0);
				
			}else if(msg.what==msg_register){
				Intent preg=new Intent(SplashActivity.this,RegActivity.class);
				preg.putExtra("activity", SplashActivity.class.getName());
				startActivityForResult(preg, 0);
			}else if(msg.what==msg_skip){
			}else if(msg.what==msg_user_name_error){
				// Rebuilds the intro screen behind the login screen, so leaving the login screen
				// returns the user to the intro.
				init_not_login();
				Intent loginInten = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivityForResult(loginInten, 0);
				Toast.makeText(SplashActivity.this.getApplicationContext(),
						getString(R.string.user_nameError), Toast.LENGTH_SHORT)
						.show();
				
			}else if(msg.what==msg_user_pwd_error){
				init_not_login();
				Intent loginInten = new Intent(SplashActivity.this,
						LoginActivity.class);
				startActivityForResult(loginInten, 0);
				Toast.makeText(SplashActivity.this.getApplicationContext(),
						getString(R.string.user_pwdError), Toast.LENGTH_SHORT)
						.show();
			}

		}

	};
	
	

	/**
	 * Background login with the stored user name, password, device id and region flag. A null
	 * reply posts a user name error and an empty list a password error. A first map whose failed
	 * value is yes, in any case, posts a network error; anything else posts success.
	 */
	public class Login extends AsyncTask<Void, Void, Void> {
		private Handler handler;
		private FindmeDataList fdList;
		private Api api;
		
		public Login(Handler handler,FindmeDataList fdList) {
			this.handler = handler;
			this.fdList = fdList;
			api=new Api();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			List<Map<String, String>> lst = api.login(fdList.getUserName(),
					fdList.getUserPassword(), MyApp.getPhoneDeviceId(), fdList.isChina());
			
			if (lst == null) {
				handler.sendEmptyMessage(msg_user_name_error);
			} else if (lst.isEmpty()) {
				handler.sendEmptyMessage(msg_user_pwd_error);
			} else {
				// Only the first map of the reply is read.
				Map<String, String> info = lst.get(0);
				String failed = info.get("failed");
				if (failed != null && failed.equalsIgnoreCase("yes")) {
					handler.sendEmptyMessage(msg_network_error);
				}else{
					String need_update_push_id=info.get("need_update_push_id");
					if(need_update_push_id.equalsIgnoreCase("yes")){
						String baidu_pid = MyApp
								.getPreference(
										MyApp.getInstance()
												.getApplicationContext(),
										"baidu_push").getString(
										"baidu_push_id", "");

						Log.e("test", baidu_pid);
						
						String gcm_pid = MyApp
								.getPreference(
										MyApp.getInstance()
												.getApplicationContext(),
										"com.google.android.gcm").getString(
										"regId", "");
						Log.e("test", gcm_pid);
						
						
					}
					
					 MyApp
								.getPreference(
				                        MyApp.getInstance()
				                                .getApplicationContext(),
				                        "baidu_push").getString(
				                        		"baidu_push_id", "");
					 
					 MyApp
								.getPreference(
				                        MyApp.getInstance()
				                                .getApplicationContext(),
				                        "com.google.android.gcm").getString(
				                        		"regId", "");

					
					handler.sendEmptyMessage(msg_ok);
				}
			}
			// Nothing is returned; every outcome has already been posted to the handler.
			return null;
		}
		
	
	}



	/**
	 * Sets up the parent folder and the shared contact list, then handles stored entries whose
	 * valid time has run out.
	 */
	private void Initialization(){


		MyApp.initParentFolder();

		ContactObjectList.getShareObject();

		TelephonyManager manager = (TelephonyManager) MyApp.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE);
		fdList = FindmeDataList.getFindmeDataList();
		fdList.getDeviceId();


		// Expired entries are dropped locally when offline, otherwise reported to the server
		List<FindmeData> listData=FindmeDataList.getFindmeDataList().getSortData();
		long nowTime=FindmeServices.getMillis(new Date());
		for(int i=listData.size()-1;i>=0;i--){
			FindmeData fd=listData.get(i);
			// An entry expires once now passes its start date plus its valid time, e.g. start
			// 1,000,000 and valid time 60,000 give a deadline of 1,060,000.
			long deadLine=fd.getStartDate()+fd.getValidTimer();
			if(nowTime>deadLine){
				// Offline, the expired entry is removed locally; online, it stays and a server
				// task runs with no handler.
				if(!MyApp.getInstance().getNetworkStatus()){
					FindmeDataList.removeData(fd);
				}else{
                    ServerAsyncTask testTask=new ServerAsyncTask(null);
					// The task receives "4" and the entry's last session id as its two parameters.
					String[] param={"4",fd.getLastSessionId()};
					testTask.execute(param);
					
				}
			}
			
		}


	}
	
	// Makes the status and navigation bars translucent on KitKat and above
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void Translucent(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			getWindow().addFlags(
	            	WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
	            	| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		
	}

	 /**
	  * Returns true when no registration id is stored or when GCMRegistrar reports the app
	  * registered; returns false only when an id exists but isRegistered is false.
	  */
	 private boolean CheckregId(Context CurrentContext) {  
	        boolean RegisteredFlag = false;  
	        if (GCMRegistrar.getRegistrationId(CurrentContext).equals("")) {  
	            Log.v("需要注册", "regId是空的");  
	            Log.v("注册成功", "SharedPreferences下应该有regId了");                
	            RegisteredFlag = true;  
	        }  
	        else  
	        {  
	           if( GCMRegistrar.isRegistered(CurrentContext))  
	           {  
	               Log.v("早就注册成功了", "有regId了");  
	               RegisteredFlag = true;  
	           }  
	       
	        }  
	        return RegisteredFlag;  
	    }
	
	 // Returns the device's phone number without a leading "+"
	 private String getPhoneNumber(Context context){
		 
		 TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
		 String phonenumber=telephonyManager.getLine1Number();
		 // Only a non-empty number starting with "+" is trimmed, e.g. "+123" becomes "123"; null
		 // or empty values are logged and returned unchanged.
		 if(phonenumber!=null&&!phonenumber.isEmpty()&&phonenumber.substring(0, 1).equals("+")){
			 phonenumber =phonenumber.substring(1,phonenumber.length());

		 }else{
			 Log.e("test","phone_number_is:"+phonenumber);
		 }
		return phonenumber;

	 }

	private void writePhoneNumber(Context context){
		String num=getPhoneNumber(context);
		// A null number leaves the stored value alone; an empty string is still saved.
		if(num!=null){
			fdList.setUser_Moblie_Phone(num);
			FindmeDataList.SaveObjectData();
		}else{
			Log.e("test","can not get phone number");
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is shared by the login, register and error paths, so RESULT_OK from any
		// of them closes the splash screen.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
		// These are separate checks, so each settings request code re-runs its own check whatever
		// the result code is.
		if(requestCode==open_gps){
			checkGps();
		}
		if(requestCode==open_network){
			checkNetWork();
		}
		
	}

	/**
	 * Pager adapter over a fixed list of prebuilt page views; each page's key object is the view
	 * itself, so isViewFromObject compares by identity.
	 */
	class SplashViewPagerAdapter extends PagerAdapter {
		  
	    private List<View> views;  
	  
	    public SplashViewPagerAdapter(List<View> views) {  
	        this.views = views;  
	    }  
	  
	    @Override  
	    public void destroyItem(View container, int position, Object object) {  
	        ((ViewPager) container).removeView(views.get(position));  
	    }  
	  
	    @Override  
	    public int getCount() {  
	        return views.size();  
	    }  
	  
	    @Override  
	    public Object instantiateItem(View container, int position) {  
	  
	        ((ViewPager) container).addView(views.get(position), 0);  
	  
	        return views.get(position);  
	    }  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {  
	        return (view == object);  
	    }  
	  
	}  
}
