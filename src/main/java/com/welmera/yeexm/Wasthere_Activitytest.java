/*
 * Runs the live-location task screen: it shows every participant of one server session on a map,
 * with AMap inside China and Google Maps elsewhere as fdList.isChina decides, plus a chat page in
 * a two-page ViewPager. When the intent asks for it, onCreate first creates the task on the
 * server. Then a Timer polls the session every refreshInterval seconds, and divideJson turns each
 * JSON reply into the users map and the message list. Background threads (Timer tasks, AsyncTasks)
 * do the network work and post codes to handler, viewUpdateHandler or createTaskHandler, which
 * change the views on the main thread. Leaving the screen may end the task on the server, and
 * saves the zoom and the chat history.
 */
package com.welmera.yeexm;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.layout.DialogShareToFriend;
import com.welmera.yeexm.layout.KitkatStyle;
import com.welmera.yeexm.map.Distance;
import com.welmera.yeexm.map.GaodeMapLayout;
import com.welmera.yeexm.map.GoogleMapLayout;
import com.welmera.yeexm.map.GoogleMarker;
import com.welmera.yeexm.map.IMapLayout;
import com.welmera.yeexm.map.InRightUpTransformer;
import com.welmera.yeexm.map.MapJson;
import com.welmera.yeexm.map.MapMessage;
import com.welmera.yeexm.map.MapUser;
import com.welmera.yeexm.map.MapUserAdapter;
import com.welmera.yeexm.map.MessageAdapter;
import com.welmera.yeexm.map.MsgJson;
import com.welmera.yeexm.map.MyViewPager;
import com.welmera.yeexm.map.ResizeLayout;
import com.welmera.yeexm.map.ServerJson;
import com.welmera.yeexm.map.ViewPagerScroller;
import com.welmera.yeexm.map.WaitMapLoadingDialog;
import com.welmera.yeexm.service.GeoCoordinate;
import com.welmera.yeexm.trace.TracePoint;
import com.welmera.yeexm.trace.TracePointFilter;
import com.welmera.yeexm.user.CreateTasks;
import com.welmera.yeexm.util.ExitReceiver;
import com.welmera.yeexm.util.FindmeData;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeOnlineTask;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.FindmeTaskResolve;
import com.welmera.yeexm.util.ListSortUtil;
import com.welmera.yeexm.util.MaterialDialog;
import com.welmera.yeexm.util.NumberUtil;
import com.welmera.yeexm.util.OtherUtil;
import com.welmera.yeexm.util.TargetInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity that implements the click, camera and info-window listener interfaces of both map
 * libraries; checkIsChina registers it with only the one map it creates, so only that library's
 * callbacks arrive. The fields below are shared between the main thread, the polling Timer thread
 * and the AsyncTasks.
 */
@SuppressWarnings("deprecation")
public class Wasthere_Activitytest extends MyActivity implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, com.google.android.gms.maps.GoogleMap.OnCameraChangeListener, com.google.android.gms.maps.GoogleMap.OnMapClickListener,
        com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

    public static final int ONLINE_THRESHOLD = 40;

    /**
     * 普通任务
     */
    public static final int TASK_MODE_NORMAL = 1;

    /**
     * 一起去任务
     */
    public static final int TASK_MODE_YIQIQU = 2;

    /**
     * Static, so other components can call isOpen to see whether this screen is open; onStart sets
     * it true and onDestroy sets it false.
     */
    private static boolean isOpenWeb = false;

    /**
     * Static, so it lasts for the whole process: once the user taps either button of the GPS
     * dialog it becomes false, and later progress-dialog dismissals in handler skip checkGPS.
     */
    private static boolean isCheckGps = true;

    private View mapPage;

    private MapUserAdapter adapter;

    /**
     * Backing list of the horizontal user strip's MapUserAdapter; sortList clears it and refills
     * it in place, so the adapter's reference stays valid.
     */
    private List<MapUser> allUsers;

    /**
     * Pages of the ViewPager: checkIsChina creates the list and initViewPager adds the map page at
     * index 0 and the message page at index 1.
     */
    private List<View> allViews;

    private SensorManager mSensorManager;

    private Sensor orientationSensor;

    private SensorListener sensorListener;

    private ImageView iv_compass;

    private Dialog progressDialog = null;

    private String session_id;

    private String server;

    /**
     * TASK_MODE_NORMAL or TASK_MODE_YIQIQU from the "mode" extra, normal by default; it decides
     * whether distances are measured from the own position or from the selected target.
     */
    private int mode;

    /**
     * Result of checkIsChina: true means the AMap page is in use; it also picks the mapType sent
     * at task creation and which navigation apps checkNaviButton offers.
     */
    private boolean isChina;

    private String info;

    /**
     * Target coordinates for TASK_MODE_YIQIQU; the parsed info string in onCreate can override the
     * extras. They stay 0.0 when neither is given.
     */
    private double selectedLat;

    private double selectedLng;

    /**
     * Rotation list for the title ticker: handler message 10 rebuilds it on each tick with the own
     * entry first, then every entry of users.
     */
    private List<MapUser> userSpeedLists;

    /**
     * Participants keyed by the sid the server reports; the first poll rebuilds it, and later
     * polls update entries in place or add new ones but never remove any.
     */
    private Map<String, MapUser> users;

    boolean serverLoadStatus = false;

    private View view_messages;

    /**
     * From the "needcreate" extra (true by default): the task must first be created on the server
     * by CreateTaskAsyncTask before polling can start.
     */
    private boolean needCreate;

    /**
     * From the "ishost" extra: a host sees the add/share button, gets the first-run guide and, in
     * taskFilter, may end the task on the server.
     */
    private boolean isHost;

    private ArrayList<Integer> inviteList;

    private Button back;

    private Button ActionBar_Message;

    private TextView title;

    private RecyclerView rv_allusers;

    private LinearLayout ll_add;

    private LinearLayout ll_share_app;

    private LinearLayout ll_share_sms;

    private LinearLayout ll_share_friend;

    private IMapLayout mapLayout;

    private AMap aMap;

    private MapUser my;

    private MapUser target;

    /**
     * True while the three share buttons are expanded above ll_add; back presses and map touches
     * collapse them first.
     */
    private boolean isShowButton;

    private GoogleMap gMap;

    /**
     * Polling timer used by startConnectServer; divideJson cancels it when the server reports the
     * session has expired, and onDestroy cancels it on exit.
     */
    private Timer timer;
    private Timer speedTimer;

    /**
     * Full task link in the form server + "s/z?id=" + session id; getSessionId and getServiceUrl
     * cut it apart, and CreateTaskAsyncTask replaces it with the created task's link.
     */
    private String url = "";

    /**
     * Base address for every server call; it starts as the "server" extra and createTaskHandler
     * replaces it with the part of url before "s/z?id".
     */
    private String serverUrlString;

    private RecyclerView rv_message;

    private EditText et_sendcontent;

    private Button btn_sendmessage;

    private MessageAdapter messageAdapter;

    private List<MapMessage> messages;

    private MyViewPagerAdapter viewPagerAdapter;

    private MyViewPager viewPager;

    /**
     * Last camera zoom from the camera callbacks; onCreate restores it from fdList and onDestroy
     * stores it back.
     */
    private float now_map_level;

    private boolean is_from_tasklist_activity = false;

    /**
     * Set by EndTask when the server returns 0; onDestroy then does not call taskFilter a second
     * time.
     */
    private boolean is_clean = false;

    /**
     * Time in milliseconds at which the latest poll started; divideJson subtracts each server
     * "space" value from it to get a participant's or message's time.
     */
    private long lastUpdateTime = 0;

    /**
     * Poll period in seconds: 4 schedules GetInfoTask every 4000 ms and is also sent to the server
     * as "4000" in the info string.
     */
    private int refreshInterval = 4;

    private String fromClass;

    /**
     * Once true, taskFilter no longer ends the task on exit; any share action sets it, and so does
     * CreateTaskAsyncTask when invitees are present.
     */
    private boolean isShare = false;

    /**
     * 0 while the map page is selected and 1 for the message page; back presses, the message
     * button and the unread icon depend on it.
     */
    private int now_selected_page = 0;

    /**
     * Set by MyScrollListener and read by the message list's touch listener, which only shows or
     * hides the keyboard after a swipe while it is true.
     */
    private boolean canCommandKeyboard = true;

    private ResizeLayout resizeLayout;

    private InputMethodManager imm;

    /**
     * Receives the broadcast whose action is the app's package name, registered in
     * registerBoradcastReceiver, and recentres the own marker on the latest fix.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action string is compared with the package name because
            // registerBoradcastReceiver registers exactly that action.
            if (action.equals(MyApp.getInstance().getPackageName()))
                gpsLocationOk();
        }
    };

    /**
     * Created with the main thread's looper, so the speed timer can post to it from its own
     * thread. Message 10 rotates the title ticker, 1 shows progressDialog and 2 builds the select
     * dialog.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Once the activity is finishing, every message is dropped so no dialog or view is
            // touched.
            if (!isFinishing()) {
                // For any message code, a showing progressDialog is closed first; the GPS check
                // and the share toast run only at that moment.
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (isCheckGps)
                            checkGPS();
                        if (isShare && !is_from_tasklist_activity) {
                            Toast.makeText(Wasthere_Activitytest.this,
                                    getString(R.string.share_send_ok), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                switch (msg.what) {
                    case 10:
                        // The own entry's speed comes from the last filtered trace point and stays
                        // 0 when none exists yet.
                        TracePoint lastTracePoint = TracePointFilter.getInstance().getLastPoint();
                        double dSpeed = 0;
                        if (lastTracePoint != null)
                            dSpeed = lastTracePoint.getSpeed();
                        // The own entry is rebuilt on each tick from fdList's last fix, named with
                        // R.string.me, which is how isMe is recognised below.
                        MapUser myMapUser = new MapUser(fdList.getLastLat(),
                                fdList.getLastLng(), lastUpdateTime,
                                getString(R.string.me), true, "", dSpeed, 0, 0, 0);
                        if (userSpeedLists == null) {
                            userSpeedLists = new ArrayList<>();
                        } else userSpeedLists.clear();
                        userSpeedLists.add(myMapUser);
                        if (users != null && !users.isEmpty()) {
                            {
                                for (Iterator<String> iterator = users.keySet()
                                        .iterator(); iterator.hasNext(); ) {
                                    String userKey = iterator.next();
                                    MapUser user = users.get(userKey);
                                    userSpeedLists.add(user);
                                }
                            }
                        }
                        int userSize = userSpeedLists.size();
                        if (userSize > 0) {
                            // One entry is shown per tick; nowDisplayUserIndex walks through the
                            // list across ticks.
                            MapUser mapUser = userSpeedLists.get(nowDisplayUserIndex);
                            String name = mapUser.getName();
                            // The factor 3.6 converts metres per second to km/h: a stored 5
                            // becomes 18 before NumberUtil.formatSpeed.
                            double speed = mapUser.getSpeed() * 3.6;
                            double lat = mapUser.getLatitide();
                            double lng = mapUser.getLongitude();
                            boolean isMe;
                            isMe = name.equals(getString(R.string.me));
                            // A name whose upper and lower case forms differ contains cased
                            // letters and may keep 6 characters: "Alexander" (9) becomes "Alexa-".
                            // Names without case keep 3: a 4-character name becomes its first 2
                            // characters plus "-".
                            String nameUpperCase = name.toUpperCase();
                            String nameLowerCase = name.toLowerCase();
                            boolean isEnglish = !nameLowerCase.equals(nameUpperCase);
                            if (isEnglish) {
                                if (name.length() > 6)
                                    name = name.substring(0, 5) + "-";
                            } else {
                                if (name.length() > 3)
                                    name = name.substring(0, 2) + "-";
                            }
                            String strTitle = name + ":" + NumberUtil.formatSpeed(speed, Wasthere_Activitytest.this);
                            // In YIQIQU mode the distance from the target is appended for every
                            // entry, the own one included. In NORMAL mode only other entries get
                            // their distance from the own last fix.
                            if (mode == TASK_MODE_YIQIQU) {
                                double distanceMeter = Distance.GetDistance(
                                        selectedLng, selectedLat, lng, lat);
                                strTitle = strTitle
                                        + ","
                                        + NumberUtil.formatDistance(distanceMeter, Wasthere_Activitytest.this);
                            } else if (mode == TASK_MODE_NORMAL) {
                                if (!isMe) {
                                    double distanceMeter = Distance.GetDistance(
                                            fdList.getLastLng(),
                                            fdList.getLastLat(), lng, lat);
                                    strTitle = strTitle
                                            + ","
                                            + NumberUtil.formatDistance(distanceMeter, Wasthere_Activitytest.this);
                                }
                            }

                            // While the message page is showing, its own title stays and the
                            // ticker only advances.
                            if (viewPager.getCurrentItem() != 1)
                                title.setText(strTitle);
                            // 轮流显示下一个用户
                            if (userSize - nowDisplayUserIndex == 1) {
                                nowDisplayUserIndex = 0;
                            } else {
                                nowDisplayUserIndex++;
                            }
                        }
                        Log.v("speedtag", "called message");
                        break;
                    case 1:
                        progressDialog.show();
                        break;

                    case 2:
                        Log.e("test", "createSelectDialog...");
                        createSelectDialog();
                        break;
                    default:
                        break;
                }
            }

        }

    };

    private int nowDisplayUserIndex = 0;

    /**
     * The app sends this broadcast to close the screen; it goes through taskFilter, so a host may
     * still end the task on the way out.
     */
    private BroadcastReceiver wasthereActivityExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            taskFilter();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so orientation updates only arrive while the
        // screen is visible.
        mSensorManager.unregisterListener(sensorListener, orientationSensor);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isOpenWeb = true;
        MyApp.getInstance().appendLogContext("打开地图界面,高德定位状态:" + MyApp.getInstance().isInitGaodeLocation);
        mSensorManager.registerListener(sensorListener, orientationSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public static boolean isOpen() {
        return isOpenWeb;
    }

    /**
     * Another participant ended the session: the session id is compared without regard to case,
     * and a matching alias opens a dialog whose only button closes this screen.
     */
    private BroadcastReceiver userEndTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String end_session_id = intent
                    .getStringExtra("session_id");
            System.out.println(end_session_id);
            String user_alias = intent.getStringExtra("alias");
            System.out.println(user_alias);
            if (end_session_id != null) {
                System.out.println(end_session_id);
                if (end_session_id.equalsIgnoreCase(session_id)) {
                    if (user_alias != null) {
                        openCreateUserEndTaskDialog(user_alias);
                    }
                }
            }
        }
    };

    /**
     * Collects one line for each join or reject notice, so a single dialog lists all the notices
     * that have not yet been acknowledged.
     */
    private StringBuffer eventStringBuffer = new StringBuffer();

    /**
     * Another user joined: the broadcast's session id is compared with the session_id field
     * without regard to case.
     */
    private BroadcastReceiver userInTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String session_id = intent.getStringExtra("session_id");
            String alias = intent.getStringExtra("alias");
            if (session_id != null) {
                if (session_id.equalsIgnoreCase(Wasthere_Activitytest.this.session_id)) {
                    if (alias != null) {
                        openUserInTaskDialog(session_id, alias, 1);
                    }
                }
            }
        }
    };

    /**
     * Another user rejected the invitation: here the id is parsed from url. It matches session_id
     * because onCreate builds url from session_id and createTaskHandler takes session_id from url.
     */
    private BroadcastReceiver userRejectTaskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String session_id = intent.getStringExtra("session_id");
            String alias = intent.getStringExtra("alias");
            if (session_id != null) {
                if (session_id
                        .equalsIgnoreCase(getSessionId(Wasthere_Activitytest.this.url))) {
                    if (alias != null) {
                        openUserInTaskDialog(session_id, alias, 2);
                    }
                }
            }
        }
    };

    /**
     * The one join/reject dialog currently shown; openUserInTaskDialog dismisses it before
     * building a new one.
     */
    private MaterialDialog userInDialog = null;

    private ExitReceiver exitReceiver;

    /**
     * Setup order matters: mode must be read before initActionBar sets the title. checkIsChina
     * creates allViews and mapPage before initViewPager and initUserView use them, and
     * initViewPager inflates view_messages before initMessageView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("test", "start task");

        Intent getData = getIntent();
        // Missing extras fall back to joining as host in normal mode with no invitees and no
        // target.
        needCreate = getData.getBooleanExtra("needcreate", true);
        inviteList = getData.getIntegerArrayListExtra("invitelist");
        isHost = getData.getBooleanExtra("ishost", true);
        mode = getData.getIntExtra("mode", TASK_MODE_NORMAL);
        info = getData.getStringExtra("info");
        selectedLat = getData.getDoubleExtra("selectedlat", 0.0);
        selectedLng = getData.getDoubleExtra("selectedlng", 0.0);

        // 如果有地址信息，地址信息想来是YC_id##名称,纬度,经度形式的
        if (info != null) {
            // A task's info is {"Desc":"name"},lat,lng, and the name may hold commas, so the
            // latitude and longitude are its last two parts. They override the selectedlat and
            // selectedlng extras. A bare place name, as SelectLocationActivity passes it, does not.
            String[] infos = info.split(",");
            // Example: info {"Desc":"a,b"},31.2,121.5 splits into 4 parts, and the last two give
            // latitude 31.2 and longitude 121.5.
            if (info.startsWith("{")) {
                selectedLat = Double.parseDouble(infos[infos.length - 2]);
                selectedLng = Double.parseDouble(infos[infos.length - 1]);
            }
        }

        server = getData.getStringExtra("server");
        // server and serverUrlString start equal. After a task is created, only serverUrlString is
        // replaced; server keeps the extra and is what CreateTaskAsyncTask passes to the create
        // calls.
        serverUrlString = getData.getStringExtra("server");

        session_id = getData.getStringExtra("sessionid");
        // For a server base S and session id 42, url becomes S + "s/z?id=42", which getSessionId
        // turns back into "42".
        url = serverUrlString + "s/z?id=" + session_id;
        isExistTask = getData.getBooleanExtra("isexisttask", false);
        fromClass = getData.getStringExtra("class");

        initActionBar();

        setContentView(R.layout.layout_viewpager);
        viewPager = (MyViewPager) findViewById(R.id.vp_viewpager);
        // Restores the zoom saved by onDestroy; camera changes later update it again.
        now_map_level = fdList.getLastMapZoom();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        isChina = checkIsChina();
        initViewPager();
        initUserView();
        initSensor();
        initMessageView();
        // Must follow initMessageView: that call creates messages and hands it to the adapter, so
        // history read from the file lands in the list the chat page already shows.
        getFileToMessages(messages);
        // A count of 0 means the first-run guide has never been closed, and initGuide then shows
        // it to a host.
        openWebViewCount = MyApp.getOpenMapViewCount();

        // Only YIQIQU has a target: getTarget builds its MapUser and the map gets a marker titled
        // with info. Other modes pass null, 0, 0 to the map layout.
        if (mode == TASK_MODE_YIQIQU) {
            getTarget();
            if (mapLayout != null && info != null)
                mapLayout.setTargetMarker(info, selectedLat, selectedLng);
        } else {
            mapLayout.setTargetMarker(null, 0, 0);
        }

        // my must exist before sortList, which puts it into the strip right after the "all" entry
        // and the target.
        getMySelfData();
        sortList(users);

        viewUpdateHandler.sendEmptyMessage(VIEW_SETOLDZOOM);

        // 判断以下是创建地址还是加入地址，如果是创建地址，那么就先进行创建，然后在进行地图加入操作
        if (needCreate) {
            Log.e("创建任务", "需要创建任务");
            CreateTaskAsyncTask task = new CreateTaskAsyncTask(inviteList);
            task.execute(mode);
        } else {
            startConnectServer();
            Log.e("创建任务", "不需要创建任务");
        }

        // The title ticker runs in both cases and shows the own entry even before any participant
        // arrives.
        startSpeedRefresh();

        // This runs after initUserView, so for a host it makes the add button visible again even
        // while task creation is still running.
        if (isHost) {
            ll_add.setVisibility(View.VISIBLE);
        } else
            ll_add.setVisibility(View.GONE);

        /******* 百度定位 *******/
        MyApp.getInstance().startGaodeLocation();
        /******* 注册个人结束任务广播接收者 ******/
        exitReceiver = new ExitReceiver();
        exitReceiver.aty = this;
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction("android.intent.action.findme_yeexm_exitactivity");
        registerReceiver(exitReceiver, exitFilter);
        /******* 注册web界面个人结束任务广播接收者 ******/
        IntentFilter thisExitFilter = new IntentFilter();
        thisExitFilter.addAction("com.welmera.yeexm.exitwasthere");
        registerReceiver(wasthereActivityExitReceiver, thisExitFilter);
        /******* 接收个人结束任务广播 ******/
        IntentFilter endFilter = new IntentFilter();
        endFilter.addAction("com.welmera.yeexm.exit_web_view");
        registerReceiver(userEndTaskReceiver, endFilter);
        /******* 监听多少人到了终点 *******/
        IntentFilter userInFilter = new IntentFilter();
        userInFilter.addAction("com.welmera.yeexm.user_in_task");
        registerReceiver(userInTaskReceiver, userInFilter);
        /******* 注册用户拒绝广播接收者 *******/
        IntentFilter userRejectFilter = new IntentFilter();
        userRejectFilter.addAction("com.welmera.yeexm.user_reject_task");
        registerReceiver(userRejectTaskReceiver, userRejectFilter);
        registerBoradcastReceiver();
        // The loading dialog stays up until the first reply that is not expired, or until the task
        // creation result. Its dismissal runs initGuide.
        showWaitDialog();

    }


    private void setOldZoom() {
        if (mapLayout!=null){

        }
    }


    /**
     * Page 0 is the map and page 1 the chat; the listener keeps now_selected_page, the title, the
     * back button and the message icon in step with the selected page.
     */
    private void initViewPager() {
        allViews.add(mapPage);
        view_messages = LayoutInflater.from(this).inflate(R.layout.layout_messages, null);
        allViews.add(view_messages);
        viewPagerAdapter = new MyViewPagerAdapter(allViews);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setPageTransformer(true, new InRightUpTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                now_selected_page = position;
                System.out.println(now_selected_page + "onPageSelected");
                if (now_selected_page == 1) {
                    // Scrolling to messages.size() brings the newest message into view when the
                    // chat page opens.
                    rv_message.smoothScrollToPosition(messages.size());
                    title.setText(getString(R.string.title_message));
                    back.setVisibility(View.GONE);
                    ActionBar_Message.setBackgroundResource(R.drawable.btn_message_pressed);

                } else if (now_selected_page == 0) {
                    title.setText(getString(R.string.info_title));
                    back.setVisibility(View.VISIBLE);
                    ActionBar_Message.setBackgroundResource(R.drawable.btn_message);
                    // Hides the keyboard that the chat page may have opened, before the map page
                    // is shown.
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                    }
                    // Posts a tick at once so the title shows a participant line right away
                    // instead of after up to 4 seconds.
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ViewPagerScroller scroller = new ViewPagerScroller(this);
        // Page changes animate over 400 ms instead of the ViewPager default.
        scroller.setScrollDuration(400);
        scroller.initViewPagerScroll(viewPager);

    }

    private void initMessageView() {
        resizeLayout = (ResizeLayout) view_messages.findViewById(R.id.ll_resizeLayout);
        // The layout resizes when the keyboard opens or closes; scrolling to the end keeps the
        // newest message visible.
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (rv_message != null && messageAdapter != null && messages != null)
                    rv_message.smoothScrollToPosition(messages.size());

            }
        });
        rv_message = (RecyclerView) view_messages.findViewById(R.id.rv_message);
        et_sendcontent = (EditText) view_messages.findViewById(R.id.et_sendcontent);
        et_sendcontent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean return_is;
                // Every Enter key event is consumed, so no newline is typed. The first event sends
                // the text and sendMessage clears the field, so the second event of the same key
                // press finds it empty and sends nothing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String messageString = et_sendcontent.getText().toString();
                    if (!(messageString == null || messageString.isEmpty()))
                        sendMessage(messageString);
                    return_is = true;
                } else return_is = false;
                return return_is;
            }
        });
        btn_sendmessage = (Button) view_messages.findViewById(R.id.btn_sendmessage);
        btn_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageString = et_sendcontent.getText().toString();
                if (!(messageString == null || messageString.isEmpty()))
                    sendMessage(messageString);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Detects a vertical swipe on the chat list: a move of more than 15 px downward sets
        // status 0 and hides the keyboard on release. Upward sets 1, which focuses the input and
        // toggles the keyboard. A touch without such a move leaves 3 and hides it.
        rv_message.setOnTouchListener(new View.OnTouchListener() {
            float lastY = 0;
            int status = 3;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float nowY = event.getRawY();
                        if (nowY > lastY) {
                            float offSetY = nowY - lastY;
                            if (offSetY > 15) {
                                status = 0;
                            }
                        } else if (nowY < lastY) {
                            float offSetY = lastY - nowY;
                            if (offSetY > 15) {
                                status = 1;
                            }
                        }
                        lastY = nowY;
                        break;
                    case MotionEvent.ACTION_UP:
                        lastY = 0;
                        System.out.println(status + "状态");
                        if (status == 0) {
                            if (canCommandKeyboard) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }

                        } else if (status == 1) {
                            if (canCommandKeyboard) {
                                et_sendcontent.requestFocus();
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } else if (status == 3) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        System.out.println("最终状态" + status);
                        // Resets to the tap state so the next gesture starts fresh.
                        status = 3;
                        break;
                }
                // Returning false lets the RecyclerView handle the same events, so scrolling still
                // works.
                return false;
            }
        });
        // MyScrollListener decides canCommandKeyboard, which gates the swipe actions above.
        rv_message.setOnScrollListener(new MyScrollListener());
        rv_message.setLayoutManager(linearLayoutManager);
        // messages is created here when still null, so the adapter and getFileToMessages share the
        // same list.
        if (messages == null)
            messages = new ArrayList<>();
        messageAdapter = new MessageAdapter(messages, this);
        rv_message.setAdapter(messageAdapter);
    }

    /**
     * Adds the message to the chat at once instead of waiting for the server echo; divideJson
     * skips messages from the own sid, so the server's copy is not added again.
     */
    private void sendMessage(String message) {
        System.out.println(message);
        SendMessageAsyncTask task = new SendMessageAsyncTask(message);
        task.execute();
        et_sendcontent.setText(null);
        // Code 2 and the own "YC_" sid mark the message as the user's own; the sender name stays
        // null.
        MapMessage newMessage = new MapMessage(2, "YC_" + fdList.getUserId(), FindmeServices.getMillis(new Date()), message, null);
        messages.add(newMessage);
        messageAdapter.notifyItemInserted(messages.size() - 1);
        rv_message.smoothScrollToPosition(messages.size() - 1);
    }

    /**
     * Stores the count in MyApp so the next screen opening sees a nonzero count and initGuide
     * skips the guide.
     */
    private void addOpenMapViewCount() {
        openWebViewCount++;
        MyApp.setOpenMapViewCount(openWebViewCount);
    }

    /**
     * Shows a dialog when neither the GPS nor the network location provider is enabled and returns
     * false. Either button dismisses it and clears isCheckGps; "set" also opens the system
     * location settings.
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean checkGPS() {
        if (!isOPen(this)) {
            final MaterialDialog d = new MaterialDialog(this);
            d.setTitle(getString(R.string.alert_title));
            d.setTitleColor(Color.parseColor("#58658b"));
            d.setMessage(getString(R.string.info_gps));
            d.setPositiveButton(getString(R.string.set),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            openGPS(Wasthere_Activitytest.this);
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
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            };
            d.setOnDismissListener(dismissListener);
            d.show();
            return false;
        }
        return true;
    }

    /**
     * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
     *
     * @return true 表示开启
     */
    public boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络确定的位置
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // One enabled provider is enough: network location alone counts as on.
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * 打开系统定位设置界面
     */
    public void openGPS(Context context) {
        // Opens the system location settings screen with request code 112.
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");

        startActivityForResult(intent, 112);

    }

    /**
     * Registers mBroadcastReceiver for the action equal to the app's package name; onDestroy
     * unregisters it inside a try.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Moves the own marker to fdList's latest fix and accuracy once a location broadcast arrives;
     * nothing happens before mapLayout exists.
     */
    private void gpsLocationOk() {
        Log.e("test", "gpsLocationOk..");
        if (mapLayout != null)
            mapLayout.initLatlng(fdList.getLastLat(), fdList.getLastLng(),
                    fdList.getAccuracy());
    }

    private SelectDialog selectDialog;

    /**
     * Skips creating the dialog once the activity is finishing, because a dialog cannot be shown
     * on a finishing activity.
     */
    private void createSelectDialog() {
        if (!this.isFinishing()) {
            selectDialog = new SelectDialog(this, R.style.loading_dialog, url,
                    fdList);
        }
    }

    /**
     * Besides choosing the map, this creates allViews and inflates mapPage, so it must run before
     * initViewPager. AMap gets this activity as listener for touch, marker, click, info window and
     * camera, with zoom controls hidden. Google Maps gets the same plus info-window clicks.
     */
    private boolean checkIsChina() {

        LayoutInflater inflater = LayoutInflater.from(this);
        allViews = new ArrayList<>();
        boolean isChina = fdList.isChina();
        if (isChina) {

            mapPage = inflater.inflate(R.layout.new_ad_amap, null);

            SupportMapFragment aMapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.amap);
            aMap = aMapFragment.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            aMap.setOnMapTouchListener(this);
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {

                }
            });
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            aMap.setInfoWindowAdapter(this);
            aMap.setOnCameraChangeListener(this);
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            mapLayout = new GaodeMapLayout(aMap, null, this);

            Log.e("map", "Amap");

            return true;
        } else {

            mapPage = inflater.inflate(R.layout.new_ad_gmap,
                    null);

            com.google.android.gms.maps.SupportMapFragment m = (com.google.android.gms.maps.SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.gmap);
            gMap = m.getMap();
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            gMap.setOnCameraChangeListener(this);
            gMap.setOnMarkerClickListener(this);
            gMap.setOnMapClickListener(this);
            gMap.setInfoWindowAdapter(this);
            gMap.setOnInfoWindowClickListener(this);
            gMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {

                }
            });
            com.google.android.gms.maps.UiSettings uiSettings = gMap
                    .getUiSettings();
            // Google map gestures start off; VIEW_SHOWALLFIRST turns them on after the first
            // camera move to the own position.
            uiSettings.setAllGesturesEnabled(false);
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setRotateGesturesEnabled(true);
            mapLayout = new GoogleMapLayout(gMap, null, this);
            Log.e("map", "gmap");
            return false;
        }
    }

    // 注册传感器监听者
    private void initSensor() {
        // Only looks up the orientation sensor; registration happens in onStart and removal in
        // onStop.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        sensorListener = new SensorListener();

    }

    /**
     * Forwards the first orientation value, the azimuth in degrees, to the map layout, which draws
     * the own heading.
     */
    public class SensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            mapLayout.setMyAngle(event.values[0]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    /**
     * Back acts in layers: from the chat page it returns to the map. On the map it first closes
     * the guide, then the share buttons, and only after that asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (now_selected_page == 0) {
            if (isGuideOpen) {
                closeGuide();
            } else {
                if (isShowButton)
                    hideButton();
                else {
                    exit();
                }
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }


    /**
     * Once the user has confirmed this dialog, MyApp keeps a flag and later exits skip straight to
     * taskFilter. The Back key is swallowed while the dialog shows, so only its two buttons close
     * it.
     */
    private void exit() {
        final boolean isHideMap = MyApp.getIsHideMapViewExitDialog();
        if (isHideMap) {
            positiveButtonPress();
        } else {
            final MaterialDialog dialog = new MaterialDialog(Wasthere_Activitytest.this, false);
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
            dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButtonTextColor(Color.parseColor("#58658b"));
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Confirmed exit goes through taskFilter, which decides whether the server task is ended
     * before finish.
     */
    private void positiveButtonPress() {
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


    /**
     * Stops both timers, unregisters all receivers, and saves the zoom and the chat history.
     */
    @Override
    public void onDestroy() {
        Log.e("test", "****wasther onDestroy ");
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
        if (speedTimer != null) {
            speedTimer.cancel();
        }

        if (mBroadcastReceiver != null)
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        unregisterReceiver(wasthereActivityExitReceiver);
        unregisterReceiver(exitReceiver);
        unregisterReceiver(userEndTaskReceiver);
        unregisterReceiver(userInTaskReceiver);
        unregisterReceiver(userRejectTaskReceiver);
        isOpenWeb = false;
        // Unless an EndTask already reported success, taskFilter runs again here, so a host's task
        // can still be ended when the activity is destroyed without a confirmed exit.
        if (!is_clean)
            taskFilter();
        fdList.setLastMapZoom(now_map_level);
        System.out.println(now_map_level + "zoom保存到这个层级");
        saveMessagesToFile(messages);
        MyApp.getInstance().stopGaodeLocation();
    }

    /**
     * Ends the server task only for a host of a newly created task that has not been shared; in
     * every path the activity finishes. Example: a host who shared the link just leaves, and the
     * task keeps running for the invitees.
     */
    private void taskFilter() {
        Log.e("test", "taskFilter");
        if (isHost && !isExistTask && !isShare) {
            if (url != null && session_id != null && server != null) {
                Log.e("test", "删除任务");
                // The id is parsed from url because after creation url holds the created task's
                // link.
                EndTask endTask = new EndTask(getSessionId(url), fdList);
                endTask.execute();
                finish();
            } else {
                finish();
            }
        } else {
            Log.e("test", "结束");
            finish();
        }
    }


    /**
     * Uses a custom action-bar layout with back, title and message buttons; the title depends on
     * mode, so mode must already be read.
     */
    private void initActionBar() {
        ActionBar ab = getActionBar();
        ab.setCustomView(R.layout.actionbar_share);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        KitkatStyle.Translucent(this);
        title = (TextView) findViewById(R.id.ActionBar_Title);
        String strTitle = "";
        if (mode == TASK_MODE_NORMAL)
            strTitle = getString(R.string.task_list_task_type_normal);
        else
            strTitle = getString(R.string.task_list_task_type_yiqiqu);
        title.setText(strTitle);
        back = (Button) findViewById(R.id.ActionBar_Back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar_Message = (Button) findViewById(R.id.ActionBar_Message);
        ActionBar_Message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While isHideShareButton is false, tapping the message button first collapses the
                // share buttons.
                if (!isHideShareButton)
                    hideButton();
                if (now_selected_page == 0) {
                    viewPager.setCurrentItem(1);
                    // Opening the chat with this button counts all messages as read; a swipe to
                    // the chat page leaves the count as it is.
                    unreadMessageCount = 0;
                } else if (now_selected_page == 1) {
                    viewPager.setCurrentItem(0);
                }
            }
        });

    }

    /**
     * Returns the text after "s/z?id=", so url must contain that marker. Example: S + "s/z?id=42"
     * gives "42".
     */
    private String getSessionId(String url) {

        String prefix = "s/z?id=";

        int count = url.indexOf(prefix) + prefix.length();
        return url.substring(count);
    }

    /**
     * The XXX placeholder in the string resource is replaced by the user's alias. Back is
     * swallowed, so the only way out is the button, which runs taskFilter and closes the screen.
     */
    private void openCreateUserEndTaskDialog(final String userAliasName) {
        final MaterialDialog dialog = new MaterialDialog(Wasthere_Activitytest.this, false);
        dialog.setTitle(getString(R.string.task_list_dialog_title));
        dialog.setTitleColor(Color.parseColor("#58658b"));
        String message = getString(R.string.dialog_exit_message);
        message = message.replace("XXX", userAliasName);
        dialog.setMessage(message);
        dialog.setPositiveButton(getString(R.string.float_window_positive_button_known),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        taskFilter();
                    }
                });
        dialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialog.show();
    }

    /**
     * A code of 1 picks the "joined" text and 2 the "rejected" text; any other value leaves just
     * "XXX", which becomes the alias. Each notice is appended to eventStringBuffer, and the buffer
     * is cleared only when the user taps the button.
     */
    private void openUserInTaskDialog(String task_id, String user_alias, int in_or_reject) {
        if (userInDialog != null) {
            userInDialog.dismiss();
        }
        userInDialog = new MaterialDialog(Wasthere_Activitytest.this);
        String message = "XXX";
        if (in_or_reject == 1) {
            message = getString(R.string.in_map_task);
        } else if (in_or_reject == 2) {
            message = getString(R.string.reject_map_task);
        }
        message = message.replace("XXX", user_alias);

        eventStringBuffer.append(message + "\r\n");
        userInDialog.setTitle(getString(R.string.task_list_dialog_title));
        userInDialog.setTitleColor(Color.parseColor("#58658b"));
        userInDialog.setMessage(eventStringBuffer.toString());
        userInDialog.setPositiveButton(getString(R.string.float_window_positive_button_known),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        userInDialog.dismiss();
                        eventStringBuffer = new StringBuffer();
                    }
                });
        userInDialog.setPositiveButtonTextColor(Color.parseColor("#58658b"));

        userInDialog.show();

    }


    /**
     * The timer object is reused, but each call schedules a new GetInfoTask whose counter starts
     * at 0, so its first run asks for the full session state. The first run happens at once.
     */
    private void startConnectServer() {
        if (timer == null)
            timer = new Timer();
        // 首次立即执行，之后按刷新间隔执行
        timer.schedule(new GetInfoTask(), 0, refreshInterval * 1000);
    }

    /**
     * Every 4000 ms this timer posts message 10, which rotates the speed title. onDestroy ends it.
     */
    private void startSpeedRefresh() {
        speedTimer = new Timer();
        speedTimer.schedule(new GetSpeedInfoTask(), 0, 4000);
        Log.v("speedtag", "startSpeedRefresh called");
    }

    /**
     * Only posts message 10 to handler, so the ticker itself runs on the main thread.
     */
    public class GetSpeedInfoTask extends TimerTask {
        private int task_refresh_count = 0;

        @Override
        public void run() {
            handler.sendEmptyMessage(10);
        }
    }

    /**
     * Sends the own position and status to the server and asks for the session state. The first
     * request asks for everything; once a reply other than "empty;" arrives, later runs ask for
     * changes only.
     */
    public class GetInfoTask extends TimerTask {
        private int task_refresh_count = 0;

        @Override
        public void run() {

            // The own fix goes through GeoCoordinate.autoEncryptCoord before it is sent, while
            // divideJson applies autoConvertCoord to positions it receives.
            GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(fdList.getLastLat(), fdList.getLastLng());

            // Stamped before the request, so times derived from the reply's "space" values count
            // from the moment the request was sent.
            lastUpdateTime = FindmeServices.getMillis(new Date());

            String info = createInfoString(coord.Latitude, coord.Longitude, fdList.getUserAliasName(), fdList.getCurrentSpeed(), fdList.getAccuracy(), refreshInterval);
            String param = createGetAllSessionJsonInfoString(session_id, "YC_" + fdList.getUserId(), info, 1);

            if (task_refresh_count == 0) {
                String getJson = FindmeServices.getAllSessionJsonInfo(param, serverUrlString);

                if (getJson != null)
                    Log.e("getTest", getJson);

                // A null or "empty;" reply keeps the counter at 0, so the next run asks for the
                // full state again.
                if (getJson != null && !getJson.equals("empty;"))
                    task_refresh_count++;
                if (getJson != null) {
                    getMySelfData();
                    divideJson(getJson, true);
                }
            } else {
                String getJson = FindmeServices.getSesionJsonInfo(param, serverUrlString);

                // From the second run on the counter only grows, even for a null reply, so the
                // full request is never repeated by this task.
                task_refresh_count++;
                if (getJson != null) {
                    getMySelfData();
                    divideJson(getJson, false);
                }
            }
        }
    }

    /**
     * Returns everything before "s/z?id", so fullUrl must contain it; S + "s/z?id=42" gives S.
     */
    private String getServiceUrl(String fullUrl) {
        String matcherString = "s/z?id";

        int index = fullUrl.indexOf(matcherString);

        return fullUrl.substring(0, index);
    }

    /**
     * Example: lat 31.2, lng 121.5, alias A, speed 1.5, accuracy 10, interval 4 give
     * "31.2,121.5,A,1.5,10,1,4000".
     */
    private String createInfoString(double lat, double lng, String alias_name, float speed, int accuracy, int interval) {
        String info = lat + "," + lng + "," + alias_name + "," + speed + "," + accuracy + ",1," + interval * 1000;

        return info;
    }

    private String createGetAllSessionJsonInfoString(String session_id, String client_id, String info, int status) {
        String all = session_id + "#" + client_id + "#" + info + "#" + status;
        return all;
    }

    // 界面更新处理器
    private Handler viewUpdateHandler = new Handler() {
        // Runs on the main thread and applies view changes that background threads request through
        // the VIEW_ codes defined at the end of the class.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_ADAPTER:
                    adapter.notifyDataSetChanged();
                    break;
                case VIEW_UPDATEUSER: {
                    System.out.println("收到成功");
                    int user_id = msg.arg1;
                    // arg1 carries the id of the user whose marker needs redrawing.
                    mapLayout.updateAUserMarker(users, user_id);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case VIEW_MESSAGE:
                    // The message list is only changed here, on the main thread, so the adapter's
                    // insert notice matches the list. The icon changes only while the map page is
                    // showing.
                    messages.add((MapMessage) msg.obj);
                    System.out.println("收到信息总数" + messages.size());
                    unreadMessageCount++;
                    messageAdapter.notifyItemInserted(messages.size() - 1);
                    rv_message.smoothScrollToPosition(messages.size() - 1);
                    if (unreadMessageCount>0)
                        if (now_selected_page == 0)
                            ActionBar_Message.setBackgroundResource(R.drawable.btn_messagenew);
                    break;
                case VIEW_SETOLDZOOM:
                    setOldZoom();
                    break;
                case VIEW_UPDATAINFOWINDOW:
                    // Moves all participant markers to the positions divideJson has just written
                    // into users.
                    mapLayout.updateUserLatlng(users, Wasthere_Activitytest.this);
                    break;
                case VIEW_SHOWALLFIRST:
                    // Runs once per screen. In YIQIQU mode it fits all participants; in NORMAL
                    // mode it zooms to the own fix at zoom 18 and, on Google Maps, turns on the
                    // gestures checkIsChina disabled.
                    if (!hasShowAllFirst) {
                        Log.e("test", "showAllUserFirst");
                        if (mode == TASK_MODE_YIQIQU)
                            mapLayout.showAllUsersLocation(my, users);
                        else if (mode == TASK_MODE_NORMAL)
                            if (aMap != null) {
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(fdList.getLastLat(), fdList.getLastLng()),
                                        18.0F));
                            } else if (gMap != null) {
                                gMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                                        new com.google.android.gms.maps.model.LatLng(fdList.getLastLat(), fdList.getLastLng()),
                                        18.0F));
                                gMap.getUiSettings().setAllGesturesEnabled(true);
                            }
                        hasShowAllFirst = true;
                    }
                    break;
                case VIEW_HIDELOADING:
                    // May be sent twice by a single reply; the isShowing check makes the second
                    // one do nothing.
                    if (loadingDialog != null)
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    break;
                case VIEW_SHOWCONNECTSERVERFAIL:
                    showServerConnectFailDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This is called from the Timer thread (GetInfoTask) and from
     * SendMessageAsyncTask.doInBackground, never from the main thread. It changes users directly;
     * messages, the strip's list and every view change go through the main thread.
     */
    private void divideJson(String jsonString, boolean isFirst) {
        // 解析json数据
        Gson gson = new Gson();
        // A reply that Gson cannot parse leaves serverJson null, and then nothing else is done
        // with that reply.
        ServerJson serverJson = null;
        try {
            serverJson = gson.fromJson(jsonString, ServerJson.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (serverJson != null) {
            int et = serverJson.getEt();

            // Expiry stops polling for good and shows the failure dialog, whose dismissal leads to
            // exit.
            if (et == 0) {// 如果et==0，那么过期
                timer.cancel();
                viewUpdateHandler.sendEmptyMessage(VIEW_SHOWCONNECTSERVERFAIL);
            } else {

                viewUpdateHandler.sendEmptyMessage(VIEW_HIDELOADING);

                int infoLen = serverJson.getInfoLen();
                int msgLen = serverJson.getMsgLen();
                // Both participants and messages are read only inside this branch, so a reply with
                // infoLen 0 changes neither.
                if (infoLen > 0) {
                    if (users == null)
                        users = new ConcurrentHashMap<>();
                    if (isFirst) {// 第一次获取所有用户，直接添加

                        viewUpdateHandler.sendEmptyMessage(VIEW_HIDELOADING);

                        // The first reply rebuilds the map from scratch, and entries that are not
                        // sharing are left out.
                        users.clear();
                        for (int index = 0; index < serverJson.getInfo().size(); index++) {
                            MapJson mapJson = serverJson.getInfo().get(index);
                            String[] latlng = mapJson.getLatlng().split(",");
                            // A "lat,lng" string with exactly two parts is parsed: "31.2,121.5"
                            // gives 31.2 and 121.5. Any other number of parts, an empty string
                            // included, gives 0, 0.
                            double latitude = latlng.length != 2 ? 0 : Double.parseDouble(latlng[0]);
                            double longitude = latlng.length != 2 ? 0 : Double.parseDouble(latlng[1]);

                            GeoCoordinate geoCoordinate = GeoCoordinate.autoConvertCoord(latitude, longitude);
                            boolean isShare = mapJson.getShare() == 1;
                            String sid = mapJson.getSid();
                            String username = !mapJson.getName().isEmpty() ? mapJson.getName() : getString(R.string.empty_useralias);
                            if (isShare) {
                                // The stored time is the poll start minus the server's space
                                // value: lastUpdateTime 100000 and space 4000 give 96000.
                                MapUser user = new MapUser(geoCoordinate.Latitude, geoCoordinate.Longitude,
                                        lastUpdateTime - mapJson.getSpace(), username, isShare, sid,
                                        mapJson.getSpeed(), mapJson.getAc(), mapJson.getRm(), mapJson.getDm());
                                users.put(sid, user);
                            }
                        }
                    } else {// 不是第一次获取用户信息，先判断是否存在

                        viewUpdateHandler.sendEmptyMessage(VIEW_HIDELOADING);

                        for (int index = 0; index < serverJson.getInfo().size(); index++) {
                            MapJson mapJson = serverJson.getInfo().get(index);
                            String[] latlng = mapJson.getLatlng().split(",");
                            double latitude = latlng.length != 2 ? 0 : Double.parseDouble(latlng[0]);
                            double longitude = latlng.length != 2 ? 0 : Double.parseDouble(latlng[1]);

                            GeoCoordinate geoCoordinate = GeoCoordinate.autoConvertCoord(latitude, longitude);
                            boolean isShare = mapJson.getShare() == 1;
                            String sid = mapJson.getSid();
                            String username = !mapJson.getName().isEmpty() ? mapJson.getName() : getString(R.string.empty_useralias);

                            // A known user is updated in place, so the same MapUser object in the
                            // strip and in the markers shows the new values.
                            MapUser user = users.get(sid);
                            if (isShare) {
                                if (user != null) {
                                    user.setLatitide(geoCoordinate.Latitude);
                                    user.setLongitude(geoCoordinate.Longitude);
                                    user.setAc(mapJson.getAc());
                                    user.setDm(mapJson.getDm());
                                    user.setLastUpdateTime(lastUpdateTime - mapJson.getSpace());
                                    user.setName(username);
                                    user.setRm(mapJson.getRm());
                                    user.setShare(isShare);
                                    user.setSid(mapJson.getSid());
                                    user.setSpeed(mapJson.getSpeed());
                                } else {
                                    user = new MapUser(geoCoordinate.Latitude, geoCoordinate.Longitude,
                                            lastUpdateTime - mapJson.getSpace(), mapJson.getName(), isShare, mapJson.getSid(),
                                            mapJson.getSpeed(), mapJson.getAc(), mapJson.getRm(), mapJson.getDm());
                                    users.put(sid, user);
                                    // Vibrates once for each newly seen participant that shares.
                                    MyApp.runVibrator();
                                }
                            }
                        }
                    }

                    viewUpdateHandler.sendEmptyMessage(VIEW_UPDATAINFOWINDOW);

                    // the strip's list is rebuilt on the main thread, which draws it
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sortList(users);
                        }
                    });

					/* 加载message */
                    if (msgLen > 0) {
                        if (messages == null)
                            messages = new ArrayList<>();
                        for (int index = 0; index < serverJson.getMsg().size(); index++) {
                            MsgJson msgJson = serverJson.getMsg().get(index);
                            String sid = msgJson.getSid();
                            // The user's own messages are skipped because sendMessage already
                            // added them to the chat locally.
                            if (!sid.equals("YC_" + fdList.getUserId())) {
                                MapUser user = users.get(sid);
                                // The sender's name is null when the sid is not in users, for
                                // example when that participant does not share.
                                String name = (user == null) ? null : user.getName();
                                MapMessage message = new MapMessage(Integer.parseInt(msgJson.getCode()), msgJson.getSid(),
                                        lastUpdateTime - Long.parseLong(msgJson.getSpace()),
                                        msgJson.getInfo(), name);
                                // One VIEW_MESSAGE is posted per message; on the main thread it
                                // adds the message to the list on screen and raises
                                // unreadMessageCount by one.
                                viewUpdateHandler.obtainMessage(VIEW_MESSAGE, message).sendToTarget();
                                // Only logs which quadrant the sender lies in relative to the own
                                // fix, for example both differences positive is upper right;
                                // nothing on screen changes.
                                if (user != null) {
                                    double en_latitide = user.getLatitide();
                                    double en_longitude = user.getLongitude();
                                    double hasLat = en_latitide - fdList.getLastLat();
                                    double hasLng = en_longitude - fdList.getLastLng();
                                    if (hasLat > 0 && hasLng > 0) {
                                        System.out.println("右上");
                                    } else if (hasLat > 0 && hasLng < 0) {
                                        System.out.println("左上");
                                    } else if (hasLat < 0 && hasLng > 0) {
                                        System.out.println("右下");
                                    } else if (hasLat < 0 && hasLng < 0) {
                                        System.out.println("左下");
                                    } else {
                                        System.out.println("同一点");
                                    }
                                }
                            }
                        }
                    }
                }
                // Sent after every reply that is not expired; the handler's hasShowAllFirst flag
                // makes it act only once.
                viewUpdateHandler.sendEmptyMessage(VIEW_SHOWALLFIRST);
            }
        }
    }

    /**
     * Rebuilds the strip in a fixed order: the "all" entry, then the target in YIQIQU mode, then
     * my, then app users whose sid contains "YC_", then the rest, each group sorted by
     * ListSortUtil.
     */
    private void sortList(Map<String, MapUser> userMap) {
        List<MapUser> all = new ArrayList<>();
        for (Iterator<String> iterator = userMap.keySet().iterator(); iterator.hasNext(); ) {
            String userKey = iterator.next();
            MapUser user = userMap.get(userKey);
            all.add(user);
        }
        List<MapUser> clientUsers = new ArrayList<>();
        List<MapUser> webUsers = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            MapUser mapUser = all.get(i);
            String sid = mapUser.getSid();
            if (sid.indexOf("YC_") != -1) {
                clientUsers.add(mapUser);
            } else {
                webUsers.add(mapUser);
            }
        }

        clientUsers = ListSortUtil.sortClientUsers(clientUsers);
        webUsers = ListSortUtil.sortWebUsers(webUsers);

        allUsers.clear();
        // Placeholder entry with sid "all"; tapping it fits all participants on the map.
        MapUser allUser = new MapUser(0, 0, 0, null, true, "all", 0, 0, 0, 0);
        allUsers.add(allUser);
        if (mode == TASK_MODE_YIQIQU)
            if (target != null) {
                allUsers.add(target);
            }
        allUsers.add(my);
        allUsers.addAll(clientUsers);
        allUsers.addAll(webUsers);

        // The adapter notice goes through viewUpdateHandler so the RecyclerView is told only on
        // the main thread.
        viewUpdateHandler.sendEmptyMessage(VIEW_ADAPTER);
    }

    /**
     * Creates my once and afterwards refreshes the same object from fdList, so the strip entry
     * keeps its identity. Speed is always set to 0 here.
     */
    private MapUser getMySelfData() {
        if (my == null) {
            my = new MapUser(fdList.getLastLat(), fdList.getLastLng(), lastUpdateTime, fdList.getUserAliasName(), true,
                    "YC_" + fdList.getUserId(), 0, fdList.getAccuracy(), 1, 1);
            Log.e("test", "getMySelfDataFirst");
        } else {
            my.setAc(fdList.getAccuracy());
            my.setDm(1);
            my.setLastUpdateTime(lastUpdateTime);
            my.setLatitide(fdList.getLastLat());
            my.setLongitude(fdList.getLastLng());
            my.setName(fdList.getUserAliasName());
            my.setRm(1);
            my.setShare(true);
            my.setSid("YC_" + fdList.getUserId());
            my.setSpeed(0);
        }
        return my;
    }

    /**
     * Builds the target entry with sid "target" only in YIQIQU mode; in other modes it returns
     * whatever target already holds.
     */
    private MapUser getTarget() {
        if (mode == TASK_MODE_YIQIQU) {
            target = new MapUser(selectedLat, selectedLng, 0, info, true, "target", 0, 0, 1, 1);
        }
        return target;
    }

    private boolean isHideShareButton;

    /**
     * Wires the map page: the compass resets the rotation, the strip moves the camera, and ll_add
     * toggles three share buttons. It also creates users and allUsers, which must exist before the
     * first poll.
     */
    private void initUserView() {
        iv_compass = (ImageView) mapPage.findViewById(R.id.iv_compass);
        iv_compass.setVisibility(View.GONE);
        iv_compass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mapLayout != null)
                    mapLayout.resetMapAngle();
            }
        });
        rv_allusers = (RecyclerView) mapPage.findViewById(R.id.rv_users);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_allusers.setLayoutManager(llm);
        // written by the poll's thread while the main thread reads it
        users = new ConcurrentHashMap<>();
        allUsers = new ArrayList<>();
        adapter = new MapUserAdapter(allUsers, fdList, viewUpdateHandler);
        rv_allusers.setAdapter(adapter);
        adapter.setOnUserItemOnClickListener(new MapUserAdapter.onUserItemOnClickListener() {
            // The sid decides the action: "all" fits everyone, "target" shows the target window,
            // the own sid centres on the user, and any other sid centres only when that user
            // shares.
            @Override
            public void onClick(View v, MapUser user, int position) {
                System.out.println("测试" + user.getSid() + position);
                rv_allusers.smoothScrollToPosition(position);
                if (mapLayout != null) {
                    if (user.getSid().equals("all")) {
                        mapLayout.showAllUsersLocation(my, users);
                        Log.e("ViewAllUser", "所有用户");
                        mapLayout.cleanInfoWindow();
                    } else if (user.getSid().equals("target")) {
                        mapLayout.animeMoveToNewLatlng(user);
                        mapLayout.setNowOnClickMarker(null);
                        mapLayout.showTargetInfoWindow();
                        Log.e("ViewAllUser", "target");
                    } else if (user.getSid().equals("YC_" + fdList.getUserId())) {
                        Log.e("ViewAllUser", "好像是 我  user.getSid() = " + user.getSid());
                        System.out.println(user.getLatitide() + "," + user.getLongitude());
                        mapLayout.animeMoveToNewLatlng(user);
                        mapLayout.cleanInfoWindow();
                    } else {
                        Log.e("ViewAllUser", "user.getSid() = " + user.getSid());
                        if (user.isShare()) {
                            mapLayout.animeMoveToNewLatlng(user);
                            mapLayout.setNowOnClickMarker(user.getSid());
                        }
                        else
                            System.out.println("没有分享");
                    }
                }
            }
        });
        ll_add = (LinearLayout) mapPage.findViewById(R.id.ll_add);
        ll_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAndModifyFriendShareButton();
                showOrHideButton();
            }
        });
        // For a task that is still being created there is nothing to share or chat about yet;
        // createTaskHandler shows both buttons after success.
        if (needCreate) {
            ll_add.setVisibility(View.GONE);
            ActionBar_Message.setVisibility(View.GONE);
        }
        ll_share_app = (LinearLayout) mapPage.findViewById(R.id.ll_appshare);
        ll_share_app.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // While the guide is open, a tap on any share button only closes the guide.
                if (!isGuideOpen) {
                    hideButton();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String[] strEmailReceiver = {};
                    intent.putExtra(Intent.EXTRA_EMAIL, strEmailReceiver);

                    FindmeData fd = FindmeDataList.getLastFindmeData();
                    String info = getString(R.string.sms_mode,
                            FindmeDataList
                                    .getFindmeDataList().getUserAliasName());
                    // The shared text is the link followed by the sms_mode text filled with the
                    // own alias.
                    showShare(url, url + " , " + info);
                    // Marks the task as shared so taskFilter leaves it running on exit; the last
                    // FindmeData record is flagged too.
                    isShare = true;
                    if (fd != null) {
                        fd.setShare(true);
                    }
                } else {
                    closeGuide();
                }

            }
        });
        ll_share_sms = (LinearLayout) mapPage.findViewById(R.id.ll_smsshare);
        ll_share_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the task link to NewMessageActivity for sending by SMS.
                if (!isGuideOpen) {
                    hideButton();
                    Intent intent = new Intent();
                    intent.setClass(Wasthere_Activitytest.this, NewMessageActivity.class);
                    Bundle b = new Bundle();
                    b.putString("url", url);
                    intent.putExtras(b);
                    startActivity(intent);
                    isShare = true;
                } else {
                    closeGuide();
                }
            }
        });
        ll_share_friend = (LinearLayout) mapPage.findViewById(R.id.ll_friendshare);
        ll_share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGuideOpen) {
                    hideButton();

                    // Passes the current users map, so the friend dialog can see who is already in
                    // the session.
                    DialogShareToFriend dialog = new DialogShareToFriend(Wasthere_Activitytest.this, fdList, session_id, isShare,
                            users);
                    dialog.show();
                    isShare = true;
                } else {
                    closeGuide();
                }
            }
        });

        // All three share buttons start hidden; showOrHideButton expands them.
        ll_share_friend.setVisibility(View.GONE);
        ll_share_sms.setVisibility(View.GONE);
        ll_share_app.setVisibility(View.GONE);
        isShowButton = false;

        if (isHideShareButton) {
            ll_add.setVisibility(View.GONE);
        }
    }

    /**
     * The friend-share button is disabled and greyed out unless the user is logged in and has at
     * least one friend.
     */
    private void checkAndModifyFriendShareButton() {
        if (!fdList.getisLogin() || fdList.getFriends() == null
                || fdList.getFriends().isEmpty()) {
            ll_share_friend.setEnabled(false);
            ll_share_friend.setBackgroundResource(R.drawable.add_bg_unable);
        } else {
            ll_share_friend.setEnabled(true);
            ll_share_friend.setBackgroundResource(R.drawable.add_bg);
        }
    }

    /**
     * Each button slides in from one, two or three heights of ll_add below its place, so they
     * unfold upward in a stack over 200 ms.
     */
    private void showOrHideButton() {
        if (!isShowButton) {
            ll_share_app.setVisibility(View.VISIBLE);
            slideview(ll_add.getHeight(), 0, ll_share_app);
            ll_share_sms.setVisibility(View.VISIBLE);
            slideview(ll_add.getHeight() * 2, 0, ll_share_sms);
            ll_share_friend.setVisibility(View.VISIBLE);
            slideview(ll_add.getHeight() * 3, 0, ll_share_friend);
            isShowButton = true;
        } else {
            hideButton();
        }
    }


    /**
     * Example: with ll_add 100 px high and density 2, Dp2Px(5) is 10, so the friend button
     * animates from 10 to (100 + 10) * 3 - 5 = 325. The SMS button goes to 215 and the app button
     * to 105, each fading from 1 to 0.1.
     */
    private void hideButton() {
        ll_share_friend.setVisibility(View.GONE);
        ll_share_friend.setAnimation(getAnimationSet(
                Dp2Px(this, 5),
                (ll_add.getHeight() + Dp2Px(this, 5)) * 3 - 5, 1f, 0.1f, ll_share_friend));
        ll_share_sms.setVisibility(View.GONE);
        ll_share_sms.setAnimation(getAnimationSet(
                Dp2Px(this, 5),
                (ll_add.getHeight() + Dp2Px(this, 5)) * 2 - 5, 1f, 0.1f, ll_share_sms));
        ll_share_app.setVisibility(View.GONE);
        ll_share_app.setAnimation(getAnimationSet(
                Dp2Px(this, 5),
                ll_add.getHeight() + Dp2Px(this, 5) - 5, 1f, 0.1f, ll_share_app));
        isShowButton = false;
    }

    /**
     * Google Maps marker clicks: the own marker, the target marker, or a participant found by
     * scanning GoogleMapLayout.markers for the same Marker; the matching sid is selected in the
     * strip.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.equals(GoogleMapLayout.myMarker.getMarker())) {
            System.out.println("点击自己");
            mapLayout.cleanInfoWindow();
            adapter.setItemSelect("YC_" + fdList.getUserId());
        } else if (GoogleMapLayout.targetMarker != null
                && marker.equals(GoogleMapLayout.targetMarker.getMarker())) {
            mapLayout.cleanInfoWindow();
            mapLayout.setNowOnClickMarker(null);
            adapter.cleanSelect();
            // The target's window is shown explicitly because returning true below stops the map
            // from showing it.
            marker.showInfoWindow();
        } else {
            Map<String, GoogleMarker> usersMarkers = GoogleMapLayout.markers;

            for (Iterator<String> iterator = usersMarkers.keySet().iterator(); iterator.hasNext(); ) {
                String sid = iterator.next();
                GoogleMarker selectGoogleMarker = usersMarkers.get(sid);
                Marker marker2 = selectGoogleMarker.getMarker();
                if (marker.equals(marker2)) {
                    adapter.setItemSelect(sid);
                    mapLayout.setNowOnClickMarker(sid);
                }
            }
        }
        mapLayout.animeMoveToNewLatlng(marker.getPosition().latitude, marker.getPosition().longitude);
        if (isShowButton)
            hideButton();
        // Returning true consumes the click, so the map neither moves nor opens a window by
        // itself; the animeMoveToNewLatlng above does the move.
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        if (GoogleMapLayout.targetMarker != null && marker.equals(GoogleMapLayout.targetMarker.getMarker())
                && mode == TASK_MODE_YIQIQU && OtherUtil.checkPackage("com.google.android.apps.maps")) {
            Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + fdList.getLastLat() + "%20+"
                    + fdList.getLastLng() + "+&daddr=" + selectedLat + "%20" + selectedLng + "&hl=en");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            startActivity(intent);
        }
    }

    /**
     * A 200 ms slide from startAction to stopAction on the y axis, played together with a fade
     * from startAlpht to stopAlpht.
     */
    private AnimationSet getAnimationSet(float startAction, float stopAction, float startAlpht, float stopAlpht, View view) {
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation1 = new TranslateAnimation(0, 0, startAction, stopAction);
        animation1.setInterpolator(new OvershootInterpolator(0f));
        animation1.setDuration(200);
        animation1.setStartOffset(0);
        AlphaAnimation animation2 = new AlphaAnimation(startAlpht, stopAlpht);
        animation2.setDuration(200);
        set.addAnimation(animation1);
        set.addAnimation(animation2);
        return set;
    }

    private void slideview(float fromY, float toY, View view) {
        TranslateAnimation animation1 = new TranslateAnimation(0, 0, fromY, toY);
        animation1.setInterpolator(new OvershootInterpolator(0f));
        animation1.setDuration(200);
        animation1.setStartOffset(0);
        view.startAnimation(animation1);
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    public static int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }


    /**
     * Posts one chat message as "session#YC_id#text" on a background thread. A reply that is not
     * empty is handled like an incremental poll, so it can bring new positions and messages as
     * well.
     */
    public class SendMessageAsyncTask extends AsyncTask<Void, Void, Void> {

        private String message;

        public SendMessageAsyncTask(String message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String paramString = session_id + "#YC_" + fdList.getUserId() + "#" + message;
            String getString = FindmeServices.SendJsonMsg(
                    paramString, serverUrlString);
            if (getString != null && !getString.isEmpty() && !getString.equals("empty;")) {
                getMySelfData();
                divideJson(getString, false);
            }
            System.out.println("get：" + getString);
            return null;
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        // Touching the AMap collapses the expanded share buttons.
        if (aMap != null)
            if (isShowButton)
                hideButton();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty AMap space closes the open info window and clears the strip selection.
        if (aMap != null) {

            mapLayout.cleanInfoWindow();

            if (adapter != null) {
                adapter.cleanSelect();
            }
        }
    }

    @Override
    public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
        // The marker's object is read as the participant's sid; the own sid, "target" and other
        // ids each get their own handling below.
        String sid = (String) marker.getObject();
        System.out.println("点击" + sid);
        if (sid.equals("YC_" + fdList.getUserId())) {
            System.out.println("点击自己");
            mapLayout.animeMoveToNewLatlng(fdList.getLastLat(), fdList.getLastLng());
            mapLayout.cleanInfoWindow();
            adapter.setItemSelect((String) marker.getObject());
            mapLayout.setNowOnClickMarker((String) marker.getObject());
        } else if (sid.equals("target")) {
            mapLayout.cleanInfoWindow();
            mapLayout.setNowOnClickMarker(null);
            mapLayout.animeMoveToNewLatlng(marker.getPosition().latitude, marker.getPosition().longitude);
            adapter.cleanSelect();
        } else {
            // For another participant the camera first heads to the position stored in users, then
            // to the marker's own position.
            MapUser anotherUser = users.get(sid);
            if (anotherUser != null) {
                String userAliasName = anotherUser.getName();
                System.out.println("点击用户:" + userAliasName);
                mapLayout.animeMoveToNewLatlng(anotherUser.getLatitide(), anotherUser.getLongitude());
            }
            mapLayout.animeMoveToNewLatlng(marker.getPosition().latitude, marker.getPosition().longitude);
            adapter.setItemSelect((String) marker.getObject());
            mapLayout.setNowOnClickMarker((String) marker.getObject());
        }
        return true;
    }

    /**
     * Chat histories are kept in this subfolder of MyApp.strParentFolder, one file per session id.
     */
    private String messages_save_folder = "msgs";

    /**
     * The only class names getFileToMessages lets ObjectInputStream resolve; a stream naming any
     * other class fails with InvalidClassException.
     */
    private static final List<String> MESSAGE_FILE_CLASSES = Arrays.asList(
            "java.util.ArrayList", MapMessage.class.getName(), "java.lang.Number",
            "java.lang.Integer", "java.lang.Long", "java.lang.Double", "java.lang.Boolean");

    /**
     * Returns the file named by the session id only when its canonical path lies inside folder; an
     * id that resolves elsewhere, such as one holding "../", gives null, and both callers then
     * skip the file.
     */
    private File getMessagesFile(File folder) {
        File file = new File(folder, String.valueOf(session_id));
        try {
            String base = folder.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base))
                return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private WaitMapLoadingDialog loadingDialog;

    /**
     * Opens ShareSDK's one-key share menu with the task link as title link and page link, and the
     * text as body and comment.
     */
    private void showShare(String url, String info) {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(getString(R.string.app_name));
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(url);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(info);
        // imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
        oks.setImagePath(MyApp.strParentFolder + "/ic_launcher.png");// 确保SDcard下面存在此张图片
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(info);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Set the first time VIEW_SHOWALLFIRST runs, so the initial camera move happens only once.
     */
    private boolean hasShowAllFirst = false;

    /**
     * From the "isexisttask" extra; when true, taskFilter never ends the task on the server.
     */
    private boolean isExistTask;

    /**
     * Remembers the last dy seen while scrolling. When a fling starts settling, canCommandKeyboard
     * is true only if that dy was 0; the idle state resets dy.
     */
    public class MyScrollListener extends RecyclerView.OnScrollListener {
        private int theDy = 0;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            System.out.println(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                theDy = 0;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                if (theDy == 0) {
                    canCommandKeyboard = true;
                } else {
                    canCommandKeyboard = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            theDy = dy;
        }
    }

    /**
     * Returning null from getInfoContents leaves the whole window to getInfoWindow below.
     */
    @Override
    public View getInfoContents(com.amap.api.maps.model.Marker marker) {
        return null;
    }

    /**
     * The target marker, whose object is "target", gets the navigation window; every other marker
     * gets the custom window filled by renderAmap.
     */
    @Override
    public View getInfoWindow(com.amap.api.maps.model.Marker marker) {
        View view;
        if (marker.getObject().equals("target")) {
            double targetLatitude = marker.getPosition().latitude;
            double targetLongitude = marker.getPosition().longitude;
            String title = marker.getTitle();
            view = targetInfoWindow(targetLatitude, targetLongitude, title);
        } else {
            view = getLayoutInflater().inflate(R.layout.view_custominfowindow, null);
            renderAmap(view, marker);
        }
        return view;
    }

    /**
     * Returns null when the target sits at 0, 0. Otherwise it builds a screen-wide window with the
     * title, and a navigation button that stays hidden unless checkNaviButton finds an app.
     */
    private View targetInfoWindow(final double targetLatitude, final double targetLongitude, final String title) {
        View view = null;
        if (targetLatitude == 0 && targetLongitude == 0) {
        } else {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            view = getLayoutInflater().inflate(R.layout.view_targetinfowindow, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView tv_infowindowname = (TextView) view.findViewById(R.id.tv_infowindowname);
            tv_infowindowname.setText(title);
            Button btn_tothis = (Button) view.findViewById(R.id.btn_tothis);
            btn_tothis.setVisibility(View.GONE);
            checkNaviButton(targetLatitude, targetLongitude, title, btn_tothis);
        }
        return view;
    }

    private boolean isGuideOpen = false;

    /**
     * Shows the navigation button for the first installed app in a fixed order: in China two local
     * navigation apps are checked before Google Maps, elsewhere only Google Maps. Each listener
     * opens that app's route to the target.
     */
    private void checkNaviButton(final double targetLatitude, final double targetLongitude, final String title, Button button) {
        boolean isHaveAmap = OtherUtil.checkPackage("com.autonavi.minimap");

        System.out.println(isHaveAmap + "有没有高德");

        boolean isHaveBaiduMap = OtherUtil.checkPackage("com.baidu.BaiduMap");
        System.out.println(isHaveBaiduMap + "有没有百度");

        boolean isHaveGoogleMap = OtherUtil.checkPackage("com.google.android.apps.maps");
        System.out.println(isHaveGoogleMap + "有没有google");

        try {
            if (isChina) {
                if (isHaveAmap) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("androidamap://navi?sourceApplication=com.welmera.yeexm&poiname=" + title + "&lat=" + targetLatitude + "&lon=" + targetLongitude +
                                    "&dev=1&style=2"));
                            intent.setPackage("com.autonavi.minimap");
                            startActivity(intent);
                        }
                    });
                } else if (isHaveBaiduMap) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = Intent.getIntent("intent://map/direction?" + "origin=latlng:" + fdList.getLastLat() + "," + fdList.getLastLng()
                                        +
                                        "&destination=latlng:" + targetLatitude + "," + targetLongitude +
                                        "" + "&mode=driving&" + "src=com.welmera.yeexm|findme#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                startActivity(intent); // 启动调用
                            } catch (URISyntaxException e) {
                                e.printStackTrace();

                            }
                        }
                    });
                } else if (isHaveGoogleMap) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + fdList.getLastLat() + "%20+"
                                    + fdList.getLastLng() + "+&daddr=" + selectedLat + "%20" + selectedLng + "&hl=en");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                if (isHaveGoogleMap) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr=" + fdList.getLastLat() + "%20+"
                                    + fdList.getLastLng() + "+&daddr=" + selectedLat + "%20" + selectedLng + "&hl=en");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");

                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the second line of the window from the format string for the mode, with distance, time
     * since the last update and a movement class. A marker whose sid is "me" keeps that line
     * empty.
     */
    private void renderAmap(View infoWindow, com.amap.api.maps.model.Marker marker) {
        if (infoWindow != null) {
            TextView tv_infowindowname = (TextView) infoWindow.findViewById(R.id.tv_infowindowname);
            TextView tv_infowindowother = (TextView) infoWindow.findViewById(R.id.tv_infowindowother);
            tv_infowindowname.setText(marker.getTitle());
            String strFormat;
            if (mode == TASK_MODE_YIQIQU) {
                strFormat = getString(R.string.str_format2);
                Log.e("test", "一起去");
            } else {
                strFormat = getString(R.string.str_format1);
                Log.e("test", "普通");
            }

            String sid = (String) marker.getObject();

            String strKey0 = ""; // 距离
            String strKey1 = ""; // 时间
            String strKey2 = null; // 速度

            String meterText = getString(R.string.meter);
            String kilometerText = getString(R.string.kilo_meter);

            String hourAgoText = getString(R.string.request_time_differ_hour);
            String dayAgoText = getString(R.string.request_time_differ_day);
            String minAgoText = getString(R.string.request_time_differ_min);
            String secAgoText = getString(R.string.request_time_differ_sec);

            String stop = getString(R.string.stop);
            String foot = getString(R.string.foot);
            String drive = getString(R.string.drive);
            String hispeed = getString(R.string.hispeed);

            if (sid.equals("me")) {

            } else {

                MapUser user = users.get(sid);

                long distanceMeter = 0;
                // NORMAL measures from the own last fix, YIQIQU from the selected target, and any
                // other mode leaves 0.
                if (mode == TASK_MODE_NORMAL) {
                    distanceMeter = (long) Distance.GetDistance(
                            fdList.getLastLng(), fdList.getLastLat(),
                            user.getLongitude(), user.getLatitide());
                } else if (mode == TASK_MODE_YIQIQU) {
                    distanceMeter = (long) Distance.GetDistance(selectedLng,
                            selectedLat, user.getLongitude(),
                            user.getLatitide());
                }

                Log.d("test", distanceMeter + "距离");

                // Above 1000 m the distance is shown in km with one decimal: 2345 m gives "2.3".
                // Up to 1000 m it is shown as whole metres.
                if (distanceMeter > 1000) {
                    double distance = (distanceMeter / (double) 1000);
                    DecimalFormat df = new DecimalFormat();
                    df.setMinimumFractionDigits(1);
                    df.setMaximumFractionDigits(1);
                    String meterString = df.format(distance);
                    strKey0 = meterString + kilometerText;

                } else {
                    strKey0 = distanceMeter + meterText;
                }

                // 时间
                long milliseconds = FindmeServices.getMillis(new Date());
                // The elapsed seconds pick the unit: 125 gives "2" minutes and 7300 gives "2"
                // hours. Exactly 60, 3600 or 86400 fall through to the seconds branch, so 3600
                // shows as 3600 seconds.
                long differ = (milliseconds - user.getLastUpdateTime()) / 1000;
                if (differ > 60 && differ < 3600) {
                    strKey1 = differ / 60 + minAgoText;
                } else if (differ > 3600 && differ < 86400) {
                    strKey1 = differ / 3600 + hourAgoText;
                } else if (differ > 86400) {
                    strKey1 = differ / 86400 + dayAgoText;
                } else {
                    strKey1 = differ + secAgoText;
                }

                // 速度
                double speed = user.getSpeed();
                // Speed classes for AMap windows: up to 0.8 stopped, up to 3 walking, up to 10
                // driving, above that high speed.
                if (speed <= 0.8) {
                    strKey2 = stop;
                } else if (speed > 0.8 && speed <= 3) {
                    strKey2 = foot;
                } else if (speed > 3 && speed <= 10) {
                    strKey2 = drive;
                } else if (speed > 10) {
                    strKey2 = hispeed;
                }

                // MessageFormat puts distance, time and speed class into placeholders {0}, {1} and
                // {2} of the chosen format string.
                String message = MessageFormat.format(strFormat, strKey0, strKey1, strKey2);

                tv_infowindowother.setText(message);
            }
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * The target marker gets the navigation window, other markers get renderGmap, which may return
     * null when it cannot find the marker.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view;
        GoogleMarker targetMarker = GoogleMapLayout.targetMarker;
        if (targetMarker != null) {
            if (marker.equals(targetMarker.getMarker())) {
                double targetLatitude = marker.getPosition().latitude;
                double targetLongitude = marker.getPosition().longitude;
                String title = marker.getTitle();
                view = targetInfoWindow(targetLatitude, targetLongitude, title);
            } else {
                view = renderGmap(marker);
            }
        } else {
            view = renderGmap(marker);
        }
        return view;
    }

    /**
     * Finds the sid by comparing the marker with every entry of GoogleMapLayout.markers and fills
     * the window like renderAmap. It returns null when there is no marker map or no entry matches.
     */
    private View renderGmap(Marker marker) {
        View view;
        view = getLayoutInflater().inflate(R.layout.view_custominfowindow, null);
        TextView tv_infowindowname = (TextView) view.findViewById(R.id.tv_infowindowname);
        TextView tv_infowindowother = (TextView) view.findViewById(R.id.tv_infowindowother);
        tv_infowindowname.setText(marker.getTitle());
        Map<String, GoogleMarker> googleMarkers = GoogleMapLayout.markers;
        if (googleMarkers == null) {
            view = null;
        } else {
            String sid = null;
            for (Iterator<String> iterator = googleMarkers.keySet().iterator(); iterator.hasNext(); ) {
                String nowSid = iterator.next();
                GoogleMarker googleMarker = googleMarkers.get(nowSid);
                String googleSid = (String) googleMarker.getObject();
                Marker thisMarker = googleMarker.getMarker();
                if (marker.equals(thisMarker))
                    sid = googleSid;
            }
            if (sid != null) {
                String strFormat;
                if (mode == TASK_MODE_YIQIQU) {
                    strFormat = getString(R.string.str_format2);
                    Log.e("test", "一起去");
                } else {
                    strFormat = getString(R.string.str_format1);
                    Log.e("test", "普通");
                }

                String strKey0 = ""; // 距离
                String strKey1 = ""; // 时间
                String strKey2 = null; // 速度

                String meterText = getString(R.string.meter);
                String kilometerText = getString(R.string.kilo_meter);

                String hourAgoText = getString(R.string.request_time_differ_hour);
                String dayAgoText = getString(R.string.request_time_differ_day);
                String minAgoText = getString(R.string.request_time_differ_min);
                String secAgoText = getString(R.string.request_time_differ_sec);

                String stop = getString(R.string.stop);
                String foot = getString(R.string.foot);
                String drive = getString(R.string.drive);
                String hispeed = getString(R.string.hispeed);

                if (sid.equals("me")) {

                } else {

                    MapUser user = users.get(sid);

                    long distanceMeter = 0;
                    if (mode == TASK_MODE_NORMAL) {
                        distanceMeter = (long) Distance.GetDistance(
                                fdList.getLastLng(), fdList.getLastLat(),
                                user.getLongitude(), user.getLatitide());
                    } else if (mode == TASK_MODE_YIQIQU) {
                        distanceMeter = (long) Distance.GetDistance(selectedLng,
                                selectedLat, user.getLongitude(),
                                user.getLatitide());
                    }

                    if (distanceMeter > 1000) {
                        double distance = (distanceMeter / (double) 1000);
                        DecimalFormat df = new DecimalFormat();
                        df.setMinimumFractionDigits(1);
                        df.setMaximumFractionDigits(1);
                        String meterString = df.format(distance);
                        strKey0 = meterString + kilometerText;

                    } else {
                        strKey0 = distanceMeter + meterText;
                    }

                    // 时间
                    long milliseconds = FindmeServices.getMillis(new Date());
                    long differ = (milliseconds - user.getLastUpdateTime())
                            / 1000;
                    System.out.println(differ);
                    if (differ > 60 && differ < 3600) {
                        strKey1 = differ / 60 + minAgoText;
                    } else if (differ > 3600 && differ < 86400) {
                        strKey1 = differ / 3600 + hourAgoText;
                    } else if (differ > 86400) {
                        strKey1 = differ / 86400 + dayAgoText;
                    } else {
                        strKey1 = differ + secAgoText;
                    }

                    // 速度
                    double speed = user.getSpeed();
                    // Same classes as in renderAmap, but here a speed up to 0.5 counts as stopped.
                    if (speed <= 0.5) {
                        strKey2 = stop;
                    } else if (speed > 0.5 && speed <= 3) {
                        strKey2 = foot;
                    } else if (speed > 3 && speed <= 10) {
                        strKey2 = drive;
                    } else if (speed > 10) {
                        strKey2 = hispeed;
                    }

                    String message = MessageFormat.format(strFormat, strKey0, strKey1, strKey2);

                    tv_infowindowother.setText(message);
                }
            } else view = null;
        }
        return view;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // The compass turns opposite to the map bearing, and the zoom is kept for saving in
        // onDestroy.
        float rotateAngle = cameraPosition.bearing;
        rotateCompass(rotateAngle);
        now_map_level = cameraPosition.zoom;
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        now_map_level = cameraPosition.zoom;
    }

    /**
     * The compass shows while the map is rotated. At bearing 0 it fades out over 200 ms and
     * becomes GONE when the fade ends; any other angle shows it at once.
     */
    private void rotateCompass(float angle) {

        iv_compass.setRotation(-angle);

        if (angle == 0) {
            // 要隐藏控件
            if (iv_compass.getVisibility() == View.VISIBLE) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setRepeatCount(0);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        iv_compass.clearAnimation();
                        iv_compass.setVisibility(View.GONE);
                    }
                });
                iv_compass.startAnimation(animation);
            }
        } else {
            iv_compass.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overwrites the session's history file with the whole list through Java serialization; an
     * empty list or a null file writes nothing.
     */
    private void saveMessagesToFile(List<MapMessage> messages) {
        File path = new File(MyApp.strParentFolder + "/" + messages_save_folder);
        if (!(path.exists()) || !(path.isDirectory())) {
            path.mkdir();
        }
        int messageCount = messages.size();
        File messagesFile = getMessagesFile(path);
        if (messageCount>0 && messagesFile != null) {
            try {
                FileOutputStream fos = new FileOutputStream(messagesFile);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(messages);
                oos.flush();
                oos.close();
                fos.flush();
                fos.close();
                System.out.println("写聊天信息" + messageCount);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the serialized list back and appends it to messages. A missing file, a stream with
     * unexpected classes or any read error leaves the list as it was and only prints the stack
     * trace.
     */
    private void getFileToMessages(List<MapMessage> messages) {
        File path = new File(MyApp.strParentFolder + "/" + messages_save_folder);
        if (!(path.exists()) || !(path.isDirectory())) {
            path.mkdir();
        }
        File allFile = getMessagesFile(path);
        if (allFile != null && allFile.exists()) {
            if (allFile.isFile()) {
                try {
                    FileInputStream fis = new FileInputStream(allFile);
                    ObjectInputStream ois = new ObjectInputStream(fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Any class name outside MESSAGE_FILE_CLASSES stops the read before
                            // that class is loaded.
                            if (!MESSAGE_FILE_CLASSES.contains(desc.getName()))
                                throw new InvalidClassException(desc.getName(), "unexpected class in message file");
                            return super.resolveClass(desc);
                        }
                    };
                    List<MapMessage> oldMessages = (List<MapMessage>) ois.readObject();
                    if (oldMessages != null && oldMessages.size() > 0) {
                        if (messages == null) messages = new ArrayList<>();
                        messages.addAll(oldMessages);
                        System.out.println("读聊天信息" + messages.size());
                    }
                    ois.close();
                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCameraChange(com.google.android.gms.maps.model.CameraPosition cameraPosition) {
        // Scales the Google zoom by 20/21 before storing it: zoom 21 gives 20 and zoom 10.5 gives
        // 10.
        now_map_level = (cameraPosition.zoom / 21) * 20;
        System.out.println(cameraPosition.zoom + "现在缩放");
    }

    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
        // Tapping empty Google map space closes the info window, clears the strip selection and
        // collapses the share buttons.
        if (gMap != null) {
            mapLayout.cleanInfoWindow();
            if (adapter != null)
                adapter.cleanSelect();
            if (isShowButton)
                hideButton();
        }
    }

    /**
     * Pager adapter over the fixed page list: instantiateItem adds the page's own view and returns
     * it, so isViewFromObject can compare by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((MyViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((MyViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        public List<View> getView() {
            return views;
        }

    }

    /**
     * Builds the loading dialog once; its dismissal, whatever triggers it, runs initGuide.
     */
    private void showWaitDialog() {
        if (loadingDialog == null) {
            loadingDialog = new WaitMapLoadingDialog(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initGuide();
                }
            });
        }
        loadingDialog.show();

    }

    private RelativeLayout rl_guide;

    private int openWebViewCount;

    /**
     * Shows the overlay guide together with the expanded share buttons, only for a host whose
     * stored opening count is 0; a tap on the overlay closes it.
     */
    private void initGuide() {
        rl_guide = (RelativeLayout) viewPagerAdapter.getView().get(0).findViewById(R.id.rl_guide);
        rl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGuide();
            }
        });
        if (isHost) {
            if (openWebViewCount == 0) {
                isGuideOpen = true;
                showOrHideButton();
                rl_guide.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Acts only while the guide is visible: it hides the overlay, toggles the share buttons back
     * and raises the stored count so the guide never returns.
     */
    private void closeGuide() {
        if (rl_guide.getVisibility() == View.VISIBLE) {
            rl_guide.setVisibility(View.GONE);
            isGuideOpen = false;
            showOrHideButton();
            addOpenMapViewCount();
        }
    }

    /**
     * Back is swallowed, so the user must tap the button; dismissing the dialog runs exit, which
     * leaves the screen.
     */
    private void showServerConnectFailDialog() {
        int color = Color.parseColor(getString(R.color.color_main));

        final MaterialDialog dialog = new MaterialDialog(this, false);
        dialog.setMessage(getString(R.string.dialog_connectserver_fail));
        dialog.setMessageColor(color);
        dialog.setPositiveButton(getString(R.string.splash_NoNetworkNotificationExit), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButtonTextColor(color);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                exit();
            }
        });

        dialog.show();
    }

    /**
     * end task的异步任务类
     */
    public class EndTask extends AsyncTask<Void, Void, Integer> {

        private String session_id;
        private FindmeDataList fdList;
        private Api api;

        public EndTask(String session_id, FindmeDataList fdList) {
            this.session_id = session_id;
            this.fdList = fdList;
            this.api = new Api();
        }

        /**
         * Asks the server on a background thread to end the session with the stored user id and
         * password.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int result = api.endTask(fdList.getUserId(),
                    fdList.getUserPassword(), session_id);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a result of 0 counts as ended and keeps onDestroy from calling taskFilter
            // again.
            if (result == 0) {
                is_clean = true;
            }
            super.onPostExecute(result);
        }

    }

    /**
     * 创建任务的异步任务类
     */
    public class CreateTaskAsyncTask extends
            AsyncTask<Integer, Integer, Integer> {

        private ArrayList<Integer> inviteUser;
        private int mapType;

        public CreateTaskAsyncTask(ArrayList<Integer> inviList) {
            this.inviteUser = inviList;
            // mapType is 1 when AMap is in use and 0 for Google Maps, and is sent with the create
            // request.
            mapType = !isChina ? 0 : 1;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Integer mode = params[0];
            // With at least one invitee the task counts as shared, so exiting later does not end
            // it.
            if (inviteUser != null) {
                if (inviteUser.size() > 0) {
                    isShare = true;
                }
            }
            // 普通
            if (mode == TASK_MODE_NORMAL) {

                List<Map<String, String>> list = CreateTasks
                        .CreateNormalTask(fdList.getUserId(),
                                fdList.getUserPassword(), inviteUser, isChina,
                                fdList.getDeviceId(), server, mapType);

                // A null or empty reply both mean failure and post 2; otherwise url is built from
                // the first task returned and 1 is posted.
                if (list == null) {/* 添加失败 */
                    createTaskHandler.sendEmptyMessage(2);
                } else {
                    if (list.isEmpty()) {/* 创建失败，显示提示 */
                        createTaskHandler.sendEmptyMessage(2);
                    } else {
                        List<FindmeOnlineTask> tasks = FindmeTaskResolve
                                .listToTasks(list);
                        FindmeOnlineTask task = tasks.get(0);
                        url = task.getTaskServer() + "s/z?id="
                                + task.getTaskSessionId();

                        createTaskHandler.sendEmptyMessage(1);
                    }
                }

                // 一起去
            } else if (mode == TASK_MODE_YIQIQU) {

                // The together task carries its target as the TargetInfo string of the place name
                // followed by ",lat,lng", the form onCreate parses back from info.
                TargetInfo targetInfo = new TargetInfo();
                targetInfo.setDesc(info);
                String task_info = targetInfo.getToString() + "," + selectedLat
                        + "," + selectedLng;
                List<Map<String, String>> list = CreateTasks
                        .CreateTogetherTask(selectedLat, selectedLng,
                                fdList.getUserId(), fdList.getUserPassword(),
                                inviteUser, isChina, fdList.getDeviceId(),
                                server, mapType, task_info);

                if (list == null) {/* 添加失败，显示提示 */
                    createTaskHandler.sendEmptyMessage(2);
                } else {
                    if (list.isEmpty()) {/* 创建失败，显示提示 */
                        createTaskHandler.sendEmptyMessage(2);
                    } else {
                        List<FindmeOnlineTask> tasks = FindmeTaskResolve
                                .listToTasks(list);
                        FindmeOnlineTask task = tasks.get(0);

                        url = task.getTaskServer() + "s/z?id="
                                + task.getTaskSessionId();

                        createTaskHandler.sendEmptyMessage(1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Runs on the main thread after CreateTaskAsyncTask. On success it derives the server base and
     * session id from the new url, shows the buttons, closes the loading dialog and starts
     * polling. On failure it shows the connection-failure dialog.
     */
    private Handler createTaskHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:// 创建成功

                    Log.e("任务创建成功", url);

                    serverUrlString = getServiceUrl(url);
                    session_id = getSessionId(url);

                    ActionBar_Message.setVisibility(View.VISIBLE);
                    ll_add.setVisibility(View.VISIBLE);

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    startConnectServer();

                    // Callers that passed a "class" extra get RESULT_OK once the task exists.
                    if (fromClass != null)
                        setResult(RESULT_OK);

                    break;

                case 2:// 创建失败，显示提示
                    Log.e("任务创建失败", "任务创建失败");

                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    viewUpdateHandler.sendEmptyMessage(VIEW_SHOWCONNECTSERVERFAIL);

                    break;
                default:
                    break;
            }
        }

    };

    private int unreadMessageCount = 0;

    private final int UPDATE_ADAPTER = 1;

    /**
     * Message codes for viewUpdateHandler; each code handled there must stay distinct from the
     * others.
     */
    private final int VIEW_MESSAGE = 3;
    private final int VIEW_SETOLDZOOM = 4;
    private final int VIEW_UPDATAINFOWINDOW = 5;
    private final int VIEW_SHOWALLFIRST = 6;
    private final int VIEW_HIDELOADING = 7;
    private final int VIEW_SHOWCONNECTSERVERFAIL = 8;
    private final int VIEW_ADAPTER = 1;
    private final int VIEW_UPDATEUSER = 2;
}
