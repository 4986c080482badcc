/*
 * Drives the app's home screen. It shows a square, gesture-free map behind a MainMapInterface:
 * AMap when fdList reports China, Google Maps otherwise. It also keeps the user's position current
 * and pulls friends, invites and tasks from the server into the shared FindmeDataList. While the
 * screen is started, a Timer asks for one location reading every 8 seconds, and the
 * location-success broadcast then updates the map and geocode views from fdList's last
 * coordinates. Each onResume starts a GetDataAsyncTask whose results reach the UI through fdList
 * and newMessageHandler, and onStop and onDestroy cancel it. onCreate also replays a pending push
 * message and may offer one recommended friend in a dialog.
 */
package com.welmera.yeexm;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.layout.NewTaskDialog;
import com.welmera.yeexm.mapactivitymain.AmapMainMapInterface;
import com.welmera.yeexm.mapactivitymain.GmapMainMapInterface;
import com.welmera.yeexm.mapactivitymain.MainMapInterface;
import com.welmera.yeexm.push.PushMessageHandler;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeOnlineTask;
import com.welmera.yeexm.util.FindmeTaskResolve;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.FindmeUserRequest;
import com.welmera.yeexm.util.FindmeWebsite;
import com.welmera.yeexm.util.MaterialDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class MainActivityTest extends MyActivity
{
    // 地图相关
    private AMap aMap = null;
    private com.google.android.gms.maps.GoogleMap gMap = null;
    /**
     * Only one map pair is ever set, chosen once in initMapView from isChina; the other pair stays
     * null, which is why resizeMapView checks both fragments before touching them.
     */
    private SupportMapFragment aMapView = null;
    private com.google.android.gms.maps.SupportMapFragment gMapView = null;
    /**
     * Set in initMapView for either map SDK, so the receiver and the shade click can update the
     * map without knowing which SDK is active; both test it for null first.
     */
    private MainMapInterface mainMapInterface;
    private UiSettings aMapUiSettings;
    private com.google.android.gms.maps.UiSettings gMapUiSettings;
    /**
     * Read from fdList only once in onCreate, so the map type stays fixed for the life of this
     * activity.
     */
    private boolean isChina;

    /**
     * Screen width in pixels, 0 until getScreenWidth runs in onCreate; resizeMapView does nothing
     * while it is still 0.
     */
    private int width = 0;

    /**
     * Created on the first onResume only and cancelled in onDestroy; the null check in onResume
     * keeps later resumes from scheduling the same task again.
     */
    private Timer timer;

    /**
     * Runs on the Timer's own thread every 8 seconds. It asks for a location only while isActive
     * is true, so after onStop the timer keeps running but sends no requests; onDestroy ends it.
     */
    private TimerTask getLocationTimerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            if (isActive)
            {
                // Requests one location reading; the result does not come back through this call
                // but through the location-success broadcast handled below.
                MyApp.getInstance().startGaodeLocationOnce();
            }
        }
    };

    /**
     * Always points to the most recently started fetch, which is the one onStop and onDestroy
     * cancel.
     */
    private GetDataAsyncTask getDataAsyncTask;
    // 功能按钮
    private Button btn_newtask;
    private Button btn_tasklist;
    // 自定义的图层
    private RelativeLayout rl_map;
    // 顶部按钮
    private ActionBar actionBar;
    private Button actionBar_UserList;
    private Button actionBar_Setting;
    // 位置
    private ImageView iv_location;
    private TextView tv_mylocation;
    private ImageView iv_shade;
    // 新任务对话框
    private NewTaskDialog newTaskDialog;

    /**
     * Created while the activity is constructed on the main thread, so messages run there; message
     * 1 opens the new-task dialog. The new-task button posts here with zero delay, so the dialog
     * opens after the click callback returns rather than inside it.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    openNewTaskDialog();
                    break;
            }
        }
    };
    /**
     * Receives message 1 from the one-shot Timer in the dialog's onShow listener; the Timer runs
     * on its own thread, so the enable call is routed here to touch the dialog on the main thread.
     */
    private Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    newTaskDialog.setTogetherEnable(true);
                    break;
            }
        }
    };
    /**
     * GetDataAsyncTask posts message 0 here from its background thread when it finds a newer
     * invite. The flag is read again on delivery, so if the user-list button cleared it in the
     * meantime, the highlighted icon is not applied.
     */
    private Handler newMessageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (fdList.isNewInvite())
                    {
                        actionBar_UserList.setBackgroundResource(R.drawable.btn_friendlist_new);
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also reacts while the activity
     * is stopped. It takes coordinates from fdList, not from the intent, so the location code must
     * store them in fdList before broadcasting.
     */
    private BroadcastReceiver locationUpdateOnceBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mainMapInterface != null)
            {
                // A location update also resets the back-press counter, so if one arrives between
                // two back presses, two more presses are needed to leave.
                backPressCount = 0;
                // 设置我的位置
                mainMapInterface.setMyLocation(fdList.getLastLat(), fdList.getLastLng());
                // 设置局部放大的图
                mainMapInterface.setMyGeocode(tv_mylocation, iv_location, fdList.getLastLat(), fdList.getLastLng());
            }
        }
    };
    /**
     * Static, so it is shared by every instance of this screen. It is set true in onStart and
     * false in onStop and onDestroy, and the Timer thread reads it to decide whether to request a
     * location.
     */
    public static boolean isActive = false;
    /**
     * Recomputed by checkDebug on every onCreate from whether debug.txt exists.
     */
    public static boolean isDebug = false;

    @Override
    protected void onStart()
    {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stopping the screen cancels the running fetch; the next onResume starts a fresh one, so
        // each visible period gets its own snapshot.
        cancelGetDataAsyncTask();

        isActive = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initActionBar();
        // initMapView has to run before initView: it calls setContentView, and the findViewById
        // lookups in initView only find views in that layout.
        initMapView();
        initView();
        // Width is measured here, before onResume, so the first resizeMapView call already has a
        // non-zero value and can reveal the hidden map.
        getScreenWidth();
        initBroadcastReceiver();
        checkNewTask();
        checkDebug();
        initGetRecommendFriend();
    }

    private void checkGoogleMap()
    {

    }

    /**
     * 停止循环获取数据任务
     */
    private void cancelGetDataAsyncTask()
    {
        // Only a RUNNING task is cancelled; a task still PENDING or already FINISHED is left
        // alone. cancel(true) may interrupt the worker thread, and doInBackground also checks
        // isCancelled() between its sections.
        if (getDataAsyncTask != null && getDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            Log.e("test", "cancel_AsyncTask");
            if (!getDataAsyncTask.isCancelled())
            {
                getDataAsyncTask.cancel(true);
            }
        }
    }

    /**
     * 开始循环获取数据任务
     */
    private void startGetDataAsyncTask()
    {
        // A new instance is needed on every call because an AsyncTask can be executed only once;
        // the field is overwritten with the new task.
        getDataAsyncTask = new GetDataAsyncTask();
        getDataAsyncTask.execute();
    }

    /**
     * 初始化地图视图
     */
    private void initMapView()
    {
        // The SDK choice rests on fdList.isChina() alone; the two branches mirror each other and
        // differ only in layout, fragment id and SDK classes.
        isChina = fdList.isChina();
        Log.e("test", "" + isChina);
        if (isChina)
        {
            // 如果当前的位置在国内显示高德地图
            // 设置content视图为显示高德地图的视图
            setContentView(R.layout.layout_main_amap);
            // 获得 FragmentManager 对象
            aMapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.amap);
            // 获得地图
            aMap = aMapView.getMap();
            // 设置 UiSetting
            aMapUiSettings = aMap.getUiSettings();
            // 禁用所有的 Gesture
            aMapUiSettings.setAllGesturesEnabled(false);
            // 禁用我的位置按钮（这里用的是自己定义的 定位到我的位置 按钮）
            aMapUiSettings.setMyLocationButtonEnabled(false);
            // 禁用默认的缩放按钮
            aMapUiSettings.setZoomControlsEnabled(false);
            // 初始化
            mainMapInterface = new AmapMainMapInterface(aMap, MainActivityTest.this);
            // 将地图隐藏，在获取 width 后才显示
            aMapView.getView().setVisibility(View.GONE);
        }
        else
        {
            // 设置content视图为显示谷歌地图的视图
            setContentView(R.layout.layout_main_gmap);
            // 获得 FragmentManager 对象
            gMapView = (com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.gmap);
            // 获得地图
            gMap = gMapView.getMap();
            // 设置 UiSetting
            gMapUiSettings = gMap.getUiSettings();
            // 禁用所有的 Gesture
            gMapUiSettings.setAllGesturesEnabled(false);
            // 禁用默认的缩放按钮
            gMapUiSettings.setZoomControlsEnabled(false);
            // 禁用我的位置按钮（这里用的是自己定义的 定位到我的位置 按钮）
            gMapUiSettings.setMyLocationButtonEnabled(false);
            // 初始化
            mainMapInterface = new GmapMainMapInterface(gMap, MainActivityTest.this);
            // 将地图隐藏，在获取 width 后才显示
            gMapView.getView().setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy()
    {
        // The receiver registered in onCreate is unregistered here, one to one; unregistering a
        // receiver that is not registered throws IllegalArgumentException. The fetch is cancelled
        // and FindmeDataList is saved before the app-level quit call.
        cancelGetDataAsyncTask();

        FindmeDataList.SaveObjectData();

        destroyBroadcastReceiver();

        // Every way this screen finishes runs through here, including the second back press and
        // the settings screen returning RESULT_OK.
        MyApp.getInstance().quitApplication();

        isActive = false;
        // the location timer ends with the screen; a new one starts with the next home screen
        if (timer != null)
        {
            timer.cancel();
        }

        super.onDestroy();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 获得焦点后清除第一次按下返回键的状态
        backPressCount = 0;
        // 用于第一次进行拉伸
        resizeMapView();
        // 定时获取我的位置
        if (timer == null)
        {
            // Scheduling the same TimerTask twice throws IllegalStateException, hence the null
            // guard. A delay of 0 makes the first location request happen at once, then every 8000
            // ms.
            timer = new Timer();
            // 8 秒 检测一次
            timer.schedule(getLocationTimerTask, 0, 8 * 1000);
        }
        // 开始获取好友、请求
        startGetDataAsyncTask();
        // 友盟数据统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // 友盟数据统计
        MobclickAgent.onPause(this);
    }

    /**
     * 获得屏幕的宽
     */
    private void getScreenWidth()
    {
        // 获得屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        // widthPixels is the current display width, for example 1080 on a 1080 x 1920 portrait
        // screen; it later becomes both sides of the map square.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
    }

    /**
     * 初始化主界面视图
     */
    private void initView()
    {
        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        // 遮罩层
        iv_shade = (ImageView) findViewById(R.id.iv_shade);
        // Tapping the shade over the map asks for one location reading; the answer arrives through
        // locationUpdateOnceBroadcastReceiver, which moves the map.
        iv_shade.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mainMapInterface != null)
                {
                    MyApp.getInstance().startGaodeLocationOnce();
                }
            }
        });
        // 新任务按钮
        btn_newtask = (Button) findViewById(R.id.btn_newtask);
        btn_newtask.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                handler.sendEmptyMessageDelayed(1, 0);
            }
        });
        // 任务列表 按钮
        btn_tasklist = (Button) findViewById(R.id.btn_tasklist);
        btn_tasklist.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivityTest.this, TasklistActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        // 我的位置上面的那个view
        tv_mylocation = (TextView) findViewById(R.id.tv_mylocation);
        // 局部放大图
        iv_location = (ImageView) findViewById(R.id.iv_location);
        // Starts hidden; the map interface receives this view through setMyGeocode on each
        // location update.
        iv_location.setVisibility(View.GONE);
    }

    private void resizeMapView()
    {
        // Nothing happens while width is 0. With width 1080, the map container becomes 1080 x 1080
        // and whichever map fragment initMapView hid is made visible. LinearLayout.LayoutParams is
        // used, so rl_map's parent has to be a LinearLayout for the size to apply.
        if (width != 0)
        {
            // 拉伸布局
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            // 将 Layout 高宽设置为正方向的
            if (rl_map != null)
            {
                rl_map.setLayoutParams(layoutParams);
                if (aMapView != null)
                {
                    if (aMapView.getView().getVisibility() == View.GONE)
                    {
                        aMapView.getView().setVisibility(View.VISIBLE);
                    }
                }
                if (gMapView != null)
                {
                    if (gMapView.getView().getVisibility() == View.GONE)
                    {
                        gMapView.getView().setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * 初始化 ActionBar
     */

    private void initActionBar()
    {
        // 加载Actionbar
        actionBar = getActionBar();
        // 设置显示类型
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_main);
        // 透明状态栏
        KitkatStyle.Translucent(MainActivityTest.this);

        // 显示好友列表按钮
        actionBar_UserList = (Button) findViewById(R.id.ActionBar_UserList);
        actionBar_UserList.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent userListIntent = new Intent();
                userListIntent.setClass(MainActivityTest.this, UserlistActivity.class);
                // The invite flag is passed before it is cleared, so UserlistActivity learns
                // whether there were unseen invites. After clearing, the button shows the normal
                // icon again until GetDataAsyncTask finds a newer invite.
                userListIntent.putExtra("invite", fdList.isNewInvite());

                fdList.setNewInvite(false);
                if (!fdList.isNewInvite())
                {
                    actionBar_UserList.setBackgroundResource(R.drawable.friendlist_open_button);
                }
                startActivity(userListIntent);
                overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
            }
        });

        // 设置按钮（进入设置页面的按钮）
        actionBar_Setting = (Button) findViewById(R.id.ActionBar_Setting);

        TextView ActionBar_Title = (TextView) findViewById(R.id.ActionBar_Title);
        ActionBar_Title.setText(getString(R.string.app_name));

        actionBar_Setting.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivityTest.this, SetActivity.class);
                // Request code 1 is matched in onActivityResult, where RESULT_OK finishes this
                // screen.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the settings screen is started with request code 1; any other result code, such as
        // RESULT_CANCELED after a back press in settings, keeps this screen open.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // Finishing here runs onDestroy, which saves the data list and calls
                // quitApplication.
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initBroadcastReceiver()
    {
        IntentFilter locationUpdateOnceIntentFilter = new IntentFilter();
        // This action string must match the one the location code broadcasts after a successful
        // reading; no other action is registered.
        locationUpdateOnceIntentFilter.addAction("com.welmera.yeexm.location.get.success");
        registerReceiver(locationUpdateOnceBroadcastReceiver, locationUpdateOnceIntentFilter);
    }

    private void destroyBroadcastReceiver()
    {
        unregisterReceiver(locationUpdateOnceBroadcastReceiver);
    }

    private int backPressCount = 0; // 用于记录按了返回键几次，达到两次时退出程序

    @Override
    public void onBackPressed()
    {
        // The first press only shows a toast and sets the counter to 1; the next press finishes.
        // onResume and each location broadcast set the counter back to 0.
        if (backPressCount == 0)
        {
            Toast.makeText(getApplicationContext(), R.string.Main_Activity_KEY_BACK, Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
        else if (backPressCount == 1)
        {
            finish();
        }
    }

    /**
     * 弹出 对话框
     */
    private void openNewTaskDialog()
    {
        // 避免重复创建对话框
        if (newTaskDialog == null)
        {

            // Built once and reused: listeners are attached only on first creation, while every
            // call resets the together button and shows the same dialog.
            newTaskDialog = new NewTaskDialog(MainActivityTest.this, MainActivityTest.this);
            // 达到我这创建创建 新目标 对话框
            newTaskDialog.setOnComeToMeButtonPressListener(
                    new NewTaskDialog.OnComeToMeButtonPressListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            Intent needCreate = new Intent();
                            needCreate.putExtra("needcreate", true);
                            needCreate.putExtra("server", FindmeWebsite.getWebUrl());
                            needCreate.putExtra("ishost", true);
                            // This branch opens Wasthere_Activitytest with needcreate and ishost
                            // set to true, the current web URL as server, and mode 1.
                            needCreate.putExtra("mode", 1);

                            needCreate.setClass(MainActivityTest.this, Wasthere_Activitytest.class);
                            startActivity(needCreate);
                            // 目标页面进入的动画效果
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                        }
                    });
            // 选的按钮（到一个地方碰面）
            newTaskDialog.setOnTogetherButtonPressListener(
                    new NewTaskDialog.OnTogetherButtonPressListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent();
                            intent.setClass(MainActivityTest.this, SelectLocationActivity.class);

                            startActivity(intent);
                            // 目标页面进入的动画效果
                            overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
                        }
                    }
            );
            // 显示对话框时执行此 Listener 的 onShow 方法
            newTaskDialog.setOnShowListener(new DialogInterface.OnShowListener()
            {

                @Override
                public void onShow(DialogInterface dialog)
                {
                    // The Timer has a 400 ms period but cancels itself in its first run, so it
                    // fires once, about 400 ms after the dialog appears. For example, a dialog
                    // shown at time t has its together button enabled through myHandler at roughly
                    // t + 400 ms.
                    final Timer t = new Timer();
                    t.schedule(new TimerTask()
                    {

                        @Override
                        public void run()
                        {
                            myHandler.sendEmptyMessage(1);
                            t.cancel();

                        }
                    }, 400, 400);
                }
            });
            // 关闭对话框时执行此 Listener 的 onDismiss 方法
            newTaskDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    // Together with the reset before each show, this keeps the together button
                    // disabled for the first 400 ms of every showing.
                    newTaskDialog.setTogetherEnable(false);
                }
            });
        }
        newTaskDialog.setTogetherEnable(false);
        newTaskDialog.show();

    }

    /**
     * Pending push data is held in static fields of PushMessageHandler. A friend request takes
     * priority: when both are set, the task invite stays pending until a later onCreate. Only
     * the first entry of each list is sent, and the field is then cleared so the same push is
     * broadcast only once. A missing or non-numeric "id" or "mode" throws NumberFormatException
     * inside onCreate.
     */
    private void checkNewTask()
    {
        // 申请加好友
        if (PushMessageHandler.tmpInviteUser != null)
        {
            Log.e("新的任务", "tmpInviteUser");
            // Each branch reads only get(0), so a non-null but empty list would throw
            // IndexOutOfBoundsException here.
            Map<String, String> map = PushMessageHandler.tmpInviteUser.get(0);

            int id = Integer.parseInt(map.get("id"));
            String alias = map.get("alias");
            String name = map.get("name");
            Intent intent = new Intent(OPEN_FLOAT_WINDOW);
            // message_type 1 marks a friend request; the task-invite branch sends 2.
            intent.putExtra("message_type", 1);
            intent.putExtra("user_id", id);
            intent.putExtra("user_name", name);
            intent.putExtra("user_alias", alias);

            sendBroadcast(intent);
            PushMessageHandler.tmpInviteUser = null;
            Log.e("test", map.toString());
        }
        // 申请碰面通知
        else if (PushMessageHandler.tmpTaskUser != null)
        {
            Log.e("新的用户加好友请求", "tmpTaskUser");
            Map<String, String> map = PushMessageHandler.tmpTaskUser.get(0);

            int user_id = Integer.parseInt(map.get("id"));
            String user_name = map.get("name");
            String user_alias = map.get("alias");
            String session_id = map.get("session_id");
            String server = map.get("server");
            String info = map.get("info");
            int mode = Integer.parseInt(map.get("mode"));

            // Uses the same action as the friend-request branch and is told apart by message_type
            // 2. It carries four extra fields: session_id, server, info and mode.
            Intent intent = new Intent(OPEN_FLOAT_WINDOW);
            intent.putExtra("message_type", 2);

            intent.putExtra("user_id", user_id);
            intent.putExtra("user_name", user_name);
            intent.putExtra("user_alias", user_alias);
            intent.putExtra("session_id", session_id);
            intent.putExtra("server", server);
            intent.putExtra("info", info);
            intent.putExtra("mode", mode);

            sendBroadcast(intent);
            PushMessageHandler.tmpTaskUser = null;
            Log.e("test", map.toString());
        }

    }

    /**
     * 检查是否有debug文件，有则开启调试模式
     */
    private void checkDebug()
    {
        // Only whether debug.txt exists matters, not its contents; the same parent folder also
        // holds the head-image cache used below.
        String strFile = MyApp.strParentFolder + File.separator + "debug.txt";
        File testFile = new File(strFile);
        // 如果有debug.txt文件
        if (testFile.exists())
        {
            isDebug = true;
        }
        else
        {
            isDebug = false;
        }
    }

    private void initGetRecommendFriend()
    {
        // The run count is only logged; the recommendation request is made on every onCreate
        // regardless.
        int appRunNum = MyApp.getAppRunNum();
        Log.e("test", "appRunNum" + appRunNum);
        GetRecommendUser user = new GetRecommendUser();
        user.execute();
    }

    private void openRecommendUserDialog(final FindmeUser user)
    {
        final MaterialDialog recommendFriendDialog = new MaterialDialog(this, false);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_recommendfriend, null);

        recommendFriendDialog.setView(view);

        // 名字
        TextView tv_recommend_name = (TextView) view.findViewById(R.id.tv_recommend_name);
        tv_recommend_name.setText(user.getUserName());

        // 昵称
        TextView tv_recommend_alias = (TextView) view.findViewById(R.id.tv_recommend_alias);
        tv_recommend_alias.setText(user.getUserAlias());

        // 头像
        ImageView iv_recomend_head_image = (ImageView) view.findViewById(R.id.iv_recomend_head_image);
        // With the image flag set, the view is filled asynchronously from the cache or the server;
        // otherwise the default icon is set immediately.
        if (user.getHasImage())
        {
            DownRecomendUserHeadImage down = new DownRecomendUserHeadImage(user.getUserId(), iv_recomend_head_image);
            down.execute();
        }
        else
        {
            iv_recomend_head_image.setImageResource(R.drawable.friend_icon_default);
        }

        // 确认按钮（发送好友请求）
        Button btn_recommend_position = (Button) view.findViewById(R.id.btn_recommend_position);
        btn_recommend_position.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The dialog closes before the invite is sent; success shows up only as the toast
                // in AddRecommendFriend, and failure shows nothing.
                recommendFriendDialog.dismiss();
                AddRecommendFriend addRecommendFriend = new AddRecommendFriend(user.getUserId(), fdList,
                        MainActivityTest.this);
                addRecommendFriend.execute();
            }
        });
        // 否定按钮
        Button btn_recommend_negative = (Button) view.findViewById(R.id.btn_recommend_negative);
        btn_recommend_negative.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                recommendFriendDialog.dismiss();
            }
        });

        recommendFriendDialog.show();
    }

    /**
     * Fetches candidate users off the main thread and does all the filtering in onPostExecute on
     * the main thread, where it opens at most one recommendation dialog. The Integer result is
     * always null; the list travels through the list field instead.
     */
    public class GetRecommendUser extends AsyncTask<Void, Void, Integer>
    {
        private Api api;
        private List<Map<String, String>> list;

        public GetRecommendUser()
        {
            api = new Api();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            list = api.getRecommendUserList();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // 获取到推荐用户
            if (list != null && list.size() > 0)
            {
                // 新建一个hashmap用于保存得到的推荐好友
                Map<Integer, FindmeUser> recommendUsers = new HashMap<Integer, FindmeUser>();
                for (int i = 0; i < list.size(); i++)
                {
                    // 服务器传过来的一个好友的信息
                    Map<String, String> user_data = list.get(i);
                    // id and headimage must be numeric strings; a missing or non-numeric value
                    // throws NumberFormatException here on the main thread. headimage counts only
                    // when it equals 1. Entries with id 0 or without an alias or name are dropped,
                    // and a repeated id keeps the later entry.
                    int user_id = Integer.parseInt(user_data.get("id"));
                    String alias = user_data.get("alias");
                    String name = user_data.get("name");
                    boolean hasHeadImage = (Integer.parseInt(user_data.get("headimage")) == 1);
                    // 判断好友的必要信息是否存在
                    if (user_id != 0 && alias != null && name != null)
                    {
                        FindmeUser fd = new FindmeUser(user_id, name, alias, 0, null, hasHeadImage);
                        recommendUsers.put(user_id, fd);
                    }
                }
                // 如果获取的好友中包括 自己，就移除掉
                FindmeUser my = recommendUsers.get(fdList.getUserId());
                // Candidates are filtered in this order: the user's own id, then existing friends,
                // then the other side of each stored request.
                if (my != null)
                {
                    recommendUsers.remove(fdList.getUserId());
                }

                // 移除已经是好友的用户
                Map<Integer, FindmeUser> myFriends = fdList.getFriends();

                if (myFriends != null && !myFriends.isEmpty())
                {
                    // 遍历已经存在的好友
                    for (Iterator<Integer> iterator = myFriends.keySet().iterator(); iterator.hasNext(); )
                    {
                        // 得到用户的 id
                        Integer myFriendUserIdInteger = iterator.next();
                        int myFriendUserId;
                        // A null key becomes 0 and is skipped, since no candidate with id 0 was
                        // ever added.
                        if (myFriendUserIdInteger == null)
                        {
                            myFriendUserId = 0;
                        }
                        else
                        {
                            myFriendUserId = myFriendUserIdInteger;
                        }
                        if (myFriendUserId != 0)
                        {
                            FindmeUser myFriend = recommendUsers.get(myFriendUserId);
                            // 如果存在，就把这个已经是好友的用户从列表中移除
                            if (myFriend != null)
                            {
                                recommendUsers.remove(myFriendUserId);
                            }
                        }
                    }
                }
                // 移除已有发送请求的推荐用户
                Map<Integer, FindmeUserRequest> requestInfos = fdList.getRequestInfos();
                if (requestInfos != null && !requestInfos.isEmpty())
                {
                    for (Iterator<Integer> iterator = requestInfos.keySet().iterator(); iterator.hasNext(); )
                    {
                        Integer myRequestInteger = iterator.next();
                        int myRequestSenderUserId;
                        if (myRequestInteger == null)
                        {
                            myRequestSenderUserId = 0;
                        }
                        else
                        {
                            FindmeUserRequest request = requestInfos.get(myRequestInteger);
                            // The other party is the receiver when the signed-in user sent the
                            // request, and the sender otherwise. For example, with signed-in id 5,
                            // a request 5→9 removes candidate 9 and a request 7→5 removes
                            // candidate 7.
                            myRequestSenderUserId = request.getSender_user_id() == fdList.getUserId() ? request.getReceiver_user_id() : request.getSender_user_id();
                        }
                        if (myRequestSenderUserId != 0)
                        {
                            FindmeUser requestFindmeUser = recommendUsers.get(myRequestSenderUserId);
                            if (requestFindmeUser != null)
                            {
                                recommendUsers.remove(myRequestSenderUserId);
                            }

                        }
                    }
                }
                // 剩下的列表中如果还有用户，按照列表顺序进行推荐
                if (recommendUsers.size() > 0)
                {
                    // Takes the first key the HashMap iterator yields and stops. HashMap iteration
                    // order is unspecified, so the pick is not tied to the server's order; an id
                    // of 0 cannot occur because such entries were never added.
                    int user_id = 0;
                    for (Iterator<Integer> iterator = recommendUsers.keySet().iterator(); iterator.hasNext(); )
                    {
                        user_id = iterator.next();
                        break;
                    }
                    if (user_id != 0)
                    {
                        FindmeUser user = recommendUsers.get(user_id);
                        // 对话框弹出从前台将数据添加成为好友
                        if (user != null)
                        {
                            openRecommendUserDialog(user);
                        }
                    }
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Loads one user's head image into an ImageView, using a cache file named by the bare user id
     * under MyApp.strParentFolder/img/. doInBackground only decides success (1) or failure (0);
     * onPostExecute then decodes the file from disk itself, so the image appears only when that
     * file exists and decodes.
     */
    public class DownRecomendUserHeadImage extends AsyncTask<Void, Void, Integer>
    {
        private Api api;
        private String path = MyApp.strParentFolder + "/img/";
        private String fileName;
        private Bitmap bmp;
        private int user_id;
        private ImageView head;

        public DownRecomendUserHeadImage(int user_id, ImageView head)
        {
            this.user_id = user_id;
            // For user_id 42, fileName is strParentFolder + "/img/42", with no file extension.
            fileName = path + this.user_id;
            this.head = head;
            api = new Api();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            Integer integer = 0;
            File pathFile = new File(path);
            File fileFile = new File(fileName);
            // There are three cases. If the folder is missing, it is created and the image
            // downloaded. If the file is already cached, success is reported without a request.
            // Otherwise the image is downloaded into the existing folder. A failed download leaves
            // the result at 0.
            if (!pathFile.exists())
            {
                pathFile.mkdir();
                boolean isok = api.getHeadImage(path, user_id);
                if (isok)
                {
                    integer = 1;
                }
            }
            else if (fileFile.exists() && fileFile.isFile())
            {
                bmp = BitmapFactory.decodeFile(fileName);
                integer = 1;
            }
            else
            {
                boolean isok = api.getHeadImage(path, user_id);
                if (isok)
                {
                    integer = 1;
                }
            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result)
        {

            // On 0 the default icon is set. On 1, a file that is missing or does not decode leaves
            // the view unchanged.
            if (result == 0)
            {
                if (head != null)
                {
                    head.setImageResource(R.drawable.friend_icon_default);
                }
            }
            else if (result == 1)
            {
                if (head != null)
                {
                    File f = new File(fileName);
                    if (f.exists() && f.isFile())
                    {
                        Bitmap b = BitmapFactory.decodeFile(fileName);
                        if (b != null)
                        {
                            head.setImageBitmap(b);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends an invite from the signed-in user to user_id. Only a result of 0 counts as sent: it
     * broadcasts "com.welmera.yeexm.resume" and shows a toast. Any other result is silent.
     */
    public class AddRecommendFriend extends AsyncTask<Void, Void, Integer>
    {
        private Api api;
        private FindmeDataList fdList;
        private int user_id;
        private Context context;

        public AddRecommendFriend(int user_id, FindmeDataList fdList, Context context)
        {
            this.user_id = user_id;
            this.fdList = fdList;
            api = new Api();
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Sends the signed-in id and password from the fdList passed in, and hands the
            // returned code unchanged to onPostExecute.
            int result = api.invite(fdList.getUserId(), fdList.getUserPassword(), user_id);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            if (result == 0)
            {
                // This action differs from the location action this activity registers, so this
                // screen itself does not receive it.
                Intent intent = new Intent("com.welmera.yeexm.resume");
                context.sendBroadcast(intent);
                Toast.makeText(context, context.getString(R.string.show_send_invite_ok), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes one api.resume call and writes its sections into fdList in a fixed order: invites,
     * skipped while isDialogOpen() is true, then friends, then tasks. It runs once per start, not
     * in a loop. Results reach the UI only through fdList and newMessageHandler, so doInBackground
     * returns null and onPostExecute is not overridden.
     */
    class GetDataAsyncTask extends AsyncTask<Void, Integer, Integer>
    {
        private Api api;

        public GetDataAsyncTask()
        {
            api = new Api();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // A task cancelled before it starts work skips the request entirely; the later
            // isCancelled() checks keep individual sections from being written.
            if (!isCancelled())
            {
                try
                {
                    // Everything runs in one try block. Any exception, such as
                    // NullPointerException for a missing list key or NumberFormatException for a
                    // non-numeric field, is logged and the remaining sections are skipped, while
                    // sections already written to fdList stay written.
                    List<Map<String, List<Map<String, String>>>> list = api.resume(fdList.getUserId(),
                            fdList.getUserPassword());
                    // 返回信息不为空
                    if (list != null)
                    {
                        // 如果返回的信息不为空
                        if (!list.isEmpty() && !isCancelled())
                        {
                            // Only the first element of the response is read; it must map
                            // invitelist, friendlist and tasklist to non-null lists.
                            Map<String, List<Map<String, String>>> map = list.get(0);
                            // 好友请求列表 (如果有新的请求的话就将是否有新好友申请置为 true)
                            // 如果碰面对话框显示则不执行
                            if (!isDialogOpen())
                            {
                                // 如果没有碰面对话框
                                List<Map<String, String>> invitelist = map.get("invitelist");
                                // While isDialogOpen() is true, the stored requests and the
                                // new-invite flag stay as they were, but friends and tasks still
                                // update.
                                if (invitelist.size() > 0 && !isCancelled())
                                {
                                    // 这个列表用于存储服务器返回的好友申请
                                    Map<Integer, FindmeUserRequest> requests = new TreeMap<Integer, FindmeUserRequest>(
                                            Collections.reverseOrder());

                                    // requests is a TreeMap in reverse key order, so it iterates
                                    // from the highest request id down; a repeated id keeps the
                                    // last entry parsed.
                                    for (int i = 0; i < invitelist.size(); i++)
                                    {
                                        // 申请好友列表
                                        Map<String, String> aInvate = invitelist.get(i);
                                        Log.e("test", aInvate.toString());
                                        // 初始化请求信息
                                        int id = Integer.parseInt(aInvate.get("id"));
                                        String user_name = aInvate.get("user_name"); // 用户名字
                                        int status = Integer.parseInt(aInvate.get("status"));

                                        long create_time = Long.parseLong(aInvate.get("create_time"));
                                        Log.e("请求创建时间", create_time + "");
                                        String user_alias_name = aInvate.get("user_alias_name");
                                        int sender_user_id = Integer.parseInt(aInvate.get("sender_user_id"));
                                        // user_head_image counts only when it equals 1, unlike the
                                        // friend list below, where any value other than "0"
                                        // counts.
                                        boolean hasHeadImage = (Integer.parseInt(aInvate.get("user_head_image")) == 1);

                                        int receiver_user_id = Integer.parseInt(aInvate.get("receiver_user_id"));
                                        FindmeUserRequest fur = new FindmeUserRequest(id, status, sender_user_id,
                                                receiver_user_id, create_time, user_name, user_alias_name, hasHeadImage);

                                        requests.put(id, fur);
                                    }
                                    // 获得上一次刷新时间
                                    long lastGetInviteTime = fdList.getLastGetInviteTime();
                                    Log.e("上一次刷新时间", lastGetInviteTime + "");
                                    for (Iterator<Integer> iterator = requests.keySet().iterator(); iterator
                                            .hasNext(); )
                                    {
                                        Integer key = iterator.next();
                                        FindmeUserRequest value = requests.get(key);
                                        // 判断有没有新的通知
                                        long createTime = value.getCreate_time();
                                        // Any request created after the last fetch sets the
                                        // new-invite flag and posts message 0; several new
                                        // requests post several messages, and the handler treats
                                        // each the same. For example, with the last fetch at 1000
                                        // and requests at 900 and 1200, one message is posted. The
                                        // stored time comes from System.currentTimeMillis(), so
                                        // create_time must be in epoch milliseconds for this
                                        // comparison to hold.
                                        if (lastGetInviteTime < createTime)
                                        {
                                            // 单独设置一个新消息的状态
                                            fdList.setNewInvite(true);
                                            newMessageHandler.sendEmptyMessage(0);
                                            Log.e("获取通知", "有新的通知");
                                        }
                                    }
                                    // 设置上一次刷新时间
                                    fdList.setLastGetInviteTime(System.currentTimeMillis());

                                    // The stored request map is replaced, not merged. An empty
                                    // invitelist stores null rather than an empty map, which is
                                    // why readers check for both.
                                    fdList.setRequestInfos(requests);
                                    Log.e("save_requests", "save OK");
                                }
                                else if (invitelist.size() == 0 && !isCancelled())
                                {
                                    // 好友申请列表为空
                                    fdList.setRequestInfos(null);
                                }
                            }
                            // 好友列表
                            List<Map<String, String>> friendlist = map.get("friendlist");
                            if (friendlist.size() > 0 && !isCancelled())
                            {
                                // Friends are keyed by user id in ascending order, and a repeated
                                // id keeps the last entry. headimage must be present, because
                                // equals is called on it.
                                Map<Integer, FindmeUser> users = new TreeMap<Integer, FindmeUser>();

                                for (int i = 0; i < friendlist.size(); i++)
                                {
                                    Map<String, String> rawUserData = friendlist.get(i);
                                    // 初始化朋友信息
                                    int user_id = Integer.parseInt(rawUserData.get("id"));
                                    int user_status = Integer.parseInt(rawUserData.get("status"));
                                    String user_name = rawUserData.get("name");
                                    String user_alias = rawUserData.get("alias");
                                    boolean hasHeadImage = !(rawUserData.get("headimage").equals("0"));
                                    String remarks = rawUserData.get("remarks"); // 备注
                                    FindmeUser user = new FindmeUser(user_id, user_name, user_alias, user_status,
                                            remarks, hasHeadImage);

                                    users.put(user_id, user);
                                }
                                // Replaces the stored friends outright; an empty friendlist stores
                                // null instead.
                                fdList.setFriends(users);
                                Log.e("save_friends", "save OK");
                            }
                            else if (friendlist.size() == 0 && !isCancelled())
                            {
                                // 好友列表为空
                                fdList.setFriends(null);
                            }
                            // 发起的碰面列表
                            List<Map<String, String>> tasklist = map.get("tasklist");
                            // Tasks are stored only when the list is non-empty, so an empty
                            // tasklist leaves the previously stored tasks in fdList.
                            if (tasklist.size() > 0)
                            {
                                Log.e("tasklist", tasklist.size() + "");
                                List<FindmeOnlineTask> findmeOnlineTasks = FindmeTaskResolve
                                        .listToTasks(tasklist);

                                fdList.setUserTaskList(findmeOnlineTasks);
                            }

                        }
                    }
                    else
                    {
                        // A null response is treated as no network and leaves fdList unchanged.
                        Log.e("test", "无网络");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("错误", "错误");
                }
                return null;
            }
            else
            {
                Log.e("startGetDataAsyncTask", "停止任务");
            }
            return null;
        }
    }
}
