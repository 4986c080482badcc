/*
 * Turns broadcasts and a one-time version check into popup dialogs, and sends the user's answers
 * to the server. onCreate fetches the shared FindmeDataList, registers the receiver for
 * OPEN_FLOAT_WINDOW and, once per process, starts CheckSWVersion. That task stores its result in
 * version_info and signals updateHandler, which compares versions on the main thread. The receiver
 * picks a MaterialDialog layout from the integer "message_type" extra, but only while the activity
 * is between onStart and onStop and no other popup is flagged open. Button listeners dismiss the
 * dialog, clear isDialogOpen and start the inner AsyncTasks, which call Api with the stored user
 * id and password.
 */
package com.welmera.yeexm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeUser;
import com.welmera.yeexm.util.FindmeUserRequest;
import com.welmera.yeexm.util.MaterialDialog;
import com.welmera.yeexm.util.UpdateDownload;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * All popups share the dialog field, and the listeners built below act on whatever dialog that
 * field holds when they are clicked, not on the dialog that was current when they were created.
 */
public class MyActivity extends FragmentActivity{
    /**
     * Action the receiver listens for; senders supply message_type and the extras each type needs.
     */
    public static final String OPEN_FLOAT_WINDOW="open_float_window";
    /**
     * Set true once registerReceiver has run in onCreate; onDestroy unregisters without checking
     * it.
     */
    private boolean isReceiverRegestered = false;
    /**
     * True while a popup from this activity is on screen. Every show sets it and every dismiss
     * listener or button clears it. The receiver builds nothing new while it is true.
     */
    private boolean isDialogOpen = false;

    /**
     * What-code posted by CheckSWVersion and matched in updateHandler.
     */
    private static final int SW_UPDATE = 699050;
    /**
     * Static, so it outlives this activity instance. It is set as soon as the check starts, so a
     * check that returns nothing is not repeated while the process lives.
     */
    private static boolean isCheckedUpdate = false;

    /**
     * Written on the background thread in CheckSWVersion before the message is posted, then read
     * on the main thread; the keys used are sw_version and sw_filename.
     */
    private Map<String,String> version_info;
    /**
     * Installed version, parsed from the sw_version string resource in checkSWUpdate.
     */
    private double nowVersion;

    private boolean isActive;
    /**
     * Most recent popup built by the receiver; the listeners dismiss it through this field.
     */
    private MaterialDialog dialog;
    /**
     * Shared data object fetched in onCreate; the async tasks read the user id and password from
     * it.
     */
    public FindmeDataList fdList;

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and can show dialogs.
     */
    private Handler updateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SW_UPDATE:
                    Log.d("sw_info",version_info.toString());
                    // parseDouble needs sw_version to be present and numeric. For example, with
                    // nowVersion 1.2 a server value of 1.3 opens the dialog, while 1.2 or 0 shows
                    // nothing.
                    double newVersion = Double.parseDouble(version_info.get("sw_version"));
                    if(newVersion!=0&&newVersion>nowVersion){
                        // Shows a dialog only if the map also carries sw_filename.
                        openUpdateDialog(version_info);
                    }
                    break;
                default:

                    break;
            }
        }

    };
    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart and cleared in onStop, so broadcasts that arrive while another
        // activity covers this one produce no popup.
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before the receiver is registered, so receiver callbacks never see a null
        // fdList.
        fdList = FindmeDataList.getFindmeDataList();
        if(!isReceiverRegestered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(OPEN_FLOAT_WINDOW);
            // only senders holding the app's own signature permission reach it
            registerReceiver(openDialogBroadcastReceiver, intentFilter, Manifest.permission.FLOAT_WINDOW, null);
            isReceiverRegestered = true;
        }
        // Only the first instance in a process runs the check, because the flag is static.
        if(!isCheckedUpdate){
            checkSWUpdate();
        }
    }

    /**
     * 检查更新
     */

    private void checkSWUpdate(){
        // The resource string must parse as a double, for example "1.2", or this throws before the
        // task starts.
        nowVersion = Double.parseDouble(getString(R.string.sw_version));
        // The handler is passed in so the background result comes back to the main thread.
        CheckSWVersion checkSWVersion = new CheckSWVersion(updateHandler);
        checkSWVersion.execute();
        // Marked done right after execute, without waiting for the result.
        isCheckedUpdate = true;
    }
    /**
     * Builds the update prompt from the fetched map and returns without showing anything when
     * sw_filename is absent.
     */
    private void openUpdateDialog(Map<String,String> map){
        final String sw_filename = map.get("sw_filename");
        if(sw_filename!=null){
            int color = Color.parseColor("#58658b");
            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle(getString(R.string.Version_update));
            dialog.setTitleColor(color);
            dialog.setMessage(getString(R.string.update_message));
            // The first button dismisses the prompt and starts UpdateDownload with the file name
            // from the server.
            dialog.setPositiveButton(getString(R.string.update_local),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    UpdateDownload down = new UpdateDownload(MyActivity.this,sw_filename);
                    down.downLoad();
                }
            });
            dialog.setPositiveButtonTextColor(color);
            // The second button opens a store search for the package through an ACTION_VIEW
            // intent.
            dialog.setNegativeButton(getString(R.string.update_market),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Uri uri = Uri.parse("market://search?q=com.welmera.yeexm");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            dialog.setNegativeButtonTextColor(color);
            // Clears the flag on every kind of dismissal, whether by button, back key or touch
            // outside.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogOpen = false;
                }
            });
            // If another popup is already open, this dialog is built but never shown.
            if(!isDialogOpen) {
                isDialogOpen = true;
                dialog.show();
            }
        }

    }
    /**
     * Lets other code ask whether a popup from this activity is showing.
     */
    public boolean isDialogOpen(){
        return isDialogOpen;
    }
    @Override
    protected void onDestroy() {
        // Persists the shared data before the receiver is removed.
        FindmeDataList.SaveObjectData();
        Log.e("保存","保存");
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(openDialogBroadcastReceiver);
        super.onDestroy();
    }
    private BroadcastReceiver openDialogBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Defaults to -1 when the extra is missing; -1 matches no branch, so nothing is shown.
            final int messageType = intent.getIntExtra("message_type", -1);
            // While a popup is open the whole broadcast is ignored; it is dropped, not queued.
            if(!isDialogOpen) {
                dialog = new MaterialDialog(context,false);
                // Default dismiss handling; the forced-logout branch replaces it with its own
                // listener.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isDialogOpen = false;
                    }
                });
                final int color = Color.parseColor("#58658b");
                //活动不可见时不弹窗
                if (isActive) {

                    if (messageType == 4) { //当用户被踢出登录时
                        // Formats the current local time with the minute padded and the hour not.
                        // Hour 9 with minute 5 gives "9:05", and minute 25 gives "9:25".
                        Time t = new Time();
                        t.setToNow();
                        int min = t.minute;
                        String nowTime = "";
                        if (min < 10) {
                            nowTime = t.hour + ":0" + t.minute;
                        } else {
                            nowTime = t.hour + ":" + t.minute;
                        }

                        String content = context.getString(R.string.float_window_force_logout_content);
                        // Puts that time in place of the xxxx placeholder in the resource text.
                        String newContent = content.replace("xxxx", nowTime);

                        dialog.setTitle(getString(R.string.float_window_force_logout_title));
                        dialog.setTitleColor(color);
                        dialog.setMessage(newContent);
                        dialog.setPositiveButton(getString(R.string.float_window_positive_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveButtonTextColor(color);
                        // Replaces the default listener, so any way of closing this popup logs the
                        // user out: the login flag is cleared, the password blanked, the data
                        // saved, LoginActivity started and this activity finished.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isDialogOpen = false;
                                fdList.setisLogin(false);
                                fdList.setUserPassword("");
                                FindmeDataList.SaveObjectData();
                                Intent intent = new Intent(context,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        // Shown without a second check because the enclosing branch already
                        // required isDialogOpen to be false.
                        dialog.show();
                        MyApp.runOneSecondVibrator();
                        isDialogOpen = true;
                    } else if (messageType == 1) {    //显示新好友请求
                        // A request needs user_id. The name and alias may be null, and string
                        // concatenation then shows the word null.
                        int user_id = intent.getIntExtra("user_id", -1);
                        if (user_id != -1) {
                            String user_name = intent.getStringExtra("user_name");
                            String user_alias = intent.getStringExtra("user_alias");

                            dialog.setTitle(getString(R.string.float_window_title_new_friend_request));
                            dialog.setTitleColor(color);
                            dialog.setMessage("\"" + user_alias + "\"" + getString(R.string.float_window_content_new_friend_request));
                            // acceptFriend creates its AsyncTask now, but the task only runs when
                            // the button is clicked.
                            dialog.setPositiveButton(getString(R.string.float_window_positive_button_accept), acceptFriend(user_id, user_name, user_alias, fdList, context));
                            dialog.setPositiveButtonTextColor(color);
                            // Ignore just closes the popup and sends the resume broadcast; no
                            // server call is made.
                            dialog.setNegativeButton(getString(R.string.float_window_positive_button_ignore), onMainActivityIgnore);
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                dialog.show();
                                MyApp.runOneSecondVibrator();
                            }
                            // Asks the user list screen to reload pending requests even before the
                            // user answers.
                            sendBroadcast(new Intent(UserlistActivity.REFRESH_REQUEST_LIST));
                        }
                    } else if (messageType == 3) {    //回应好友请求被接受
                        int user_id = intent.getIntExtra("user_id", -1);
                        if(user_id!=-1){
                            String user_alias = intent.getStringExtra("user_alias");
                            dialog.setTitle(getString(R.string.float_window_title_new_friend_request_accept));
                            dialog.setTitleColor(color);
                            dialog.setMessage("\"" + user_alias + "\"" + context.getString(R.string.float_window_content_new_friend_request_accept));
                            // The OK button reuses onMainActivityIgnore, so closing this notice
                            // also sends the resume broadcast.
                            dialog.setPositiveButton(getString(R.string.float_window_positive_button_ok), onMainActivityIgnore);
                            dialog.setPositiveButtonTextColor(color);
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                dialog.show();
                                MyApp.runOneSecondVibrator();
                            }
                            sendBroadcast(new Intent(UserlistActivity.REFRESH_REQUEST_LIST));
                            sendBroadcast(new Intent(UserlistActivity.REFRESH_USER_LIST));
                        }
                        // These refreshes are sent whether or not user_id was present, so a valid
                        // message refreshes each list twice.
                        sendBroadcast(new Intent(UserlistActivity.REFRESH_USER_LIST));
                        sendBroadcast(new Intent(UserlistActivity.REFRESH_REQUEST_LIST));
                    } else if(messageType==2){  //新任务被邀请
                        // An invitation needs user_id, session_id and server; mode defaults to 0
                        // and info may be null.
                        int user_id = intent.getIntExtra("user_id", -1);
                        String session_id = intent.getStringExtra("session_id");
                        String server = intent.getStringExtra("server");
                        final int mode = intent.getIntExtra("mode", 0);
                        final String info = intent.getStringExtra("info");

                        if (user_id != -1 && session_id != null && server != null) {
                            String user_alias = intent.getStringExtra("user_alias");

                            dialog.setTitle(getString(R.string.float_window_title_new_task));
                            dialog.setTitleColor(color);
                            String oldText = context.getString(R.string.float_window_content_new_task_request);
                            // Puts the quoted alias in place of the XXX placeholder.
                            String contextString = oldText.replace("XXX", "\"" + user_alias + "\"");
                            dialog.setMessage(contextString);
                            // Confirm starts AcceptTaskAsyncTask and Denied starts Reject, both
                            // for this session_id.
                            dialog.setPositiveButton(getString(R.string.btn_confirm), acceptOnlineTask(session_id, server, mode, info, fdList));
                            dialog.setPositiveButtonTextColor(color);
                            dialog.setNegativeButton(getString(R.string.btn_denied), rejectOnlineTask(session_id, fdList));
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                dialog.show();
                                MyApp.runOneSecondVibrator();
                            }
                        }
                    }else if(messageType==10){ //拒绝共享位置
                        // A rejected share is only reported; its single button closes the popup
                        // and makes no server call.
                        int user_id = intent.getIntExtra("user_id", -1);
                        if(user_id!=-1){
                            String user_alias = intent.getStringExtra("user_alias");
                            dialog.setTitle(getString(R.string.float_window_title_location_share));
                            dialog.setTitleColor(color);
                            String oldString = getString(R.string.float_window_content_reject_location_share);
                            String newString = oldString.replace("XXX","\""+user_alias+"\"");
                            dialog.setMessage(newString);
                            dialog.setPositiveButton(getString(R.string.float_window_positive_button_known), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    isDialogOpen = false;
                                }
                            });
                            dialog.setPositiveButtonTextColor(color);
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                dialog.show();
                                MyApp.runOneSecondVibrator();
                            }
                        }
                    }else if(messageType==8){  //添加共享位置
                        // A share invitation needs user_id, session_id and server before anything
                        // is shown.
                        int user_id = intent.getIntExtra("user_id",-1);
                        final String session_id = intent.getStringExtra("session_id");
                        final String server = intent.getStringExtra("server");
                        if(user_id!=-1&&session_id!=null&&server!=null){
                            String user_alias = intent.getStringExtra("user_alias");
                            dialog.setTitle(getString(R.string.float_window_title_location_share));
                            dialog.setTitleColor(color);
                            String oldText = context.getString(R.string.float_window_content_add_location_share);
                            String contextString = oldText.replace("XXX","\""+user_alias+"\"");
                            dialog.setMessage(contextString);
                            // Joining opens the shared session page directly from the server
                            // address and session id.
                            dialog.setPositiveButton(getString(R.string.btn_in),inTaskListener(session_id,server));
                            dialog.setPositiveButtonTextColor(color);
                            dialog.setNegativeButton(getString(R.string.btn_ignore), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    isDialogOpen = false;
                                }
                            });
                            if (!isDialogOpen) {
                                isDialogOpen = true;
                                dialog.show();
                                MyApp.runOneSecondVibrator();
                            }
                        }

                    }


                }
            }
        }
    };

    /**
     * Shared by several popups: it dismisses the current dialog, clears the flag and broadcasts
     * the resume action.
     */
    private View.OnClickListener onMainActivityIgnore = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            isDialogOpen = false;
            sendBroadcast(new Intent("com.welmera.yeexm.resume"));
        }
    };

    /**
     * 加入位置共享任务的监听器
     */
    private OnClickListener inTaskListener(final String session_id, final String server){
        // Nothing runs until the button is clicked; the session id and server are captured in the
        // listener.
        OnClickListener inTask = new OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
                isDialogOpen = false;
                //关闭原有窗口
                sendBroadcast(new Intent("com.welmera.yeexm.exitwasthere"));
                // No separator is added, so server must end with one. For example, server "S/" and
                // id "42" give "S/s/z?id=42".
                final String url = server+"s/z?id="+session_id;
                //开启新任务
                Intent mintent= new Intent();
                // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                // needed on the next line.
                mintent.setClass(MyApp.getInstance().getApplicationContext(),Wasthere_Activity.class);
                mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle args = new Bundle();
                // These extras tell Wasthere_Activity it is opening an existing shared page from
                // the given long_url.
                args.putBoolean("isFirst",false);
                args.putString("long_url",url);
                //隐藏分享按钮
                args.putBoolean("hide_share_button",true);
                //我要去任务过来
                args.putBoolean("tasklist_activity",true);
                mintent.putExtras(args);

                MyApp.getInstance().getApplicationContext().startActivity(mintent);
            }
        };
        return inTask;
    }

    /**
     * 为添加好友事件设置监听器
     */
    private View.OnClickListener acceptFriend(int friend_user_id, String friend_user_name, String friend_alias, FindmeDataList fdList,Context context){
        // An AsyncTask can execute only once, so each listener carries its own task, created when
        // the popup is built.
        final AcceptFriendAsyncTask task = new AcceptFriendAsyncTask(friend_user_id,friend_user_name,friend_alias,fdList,context);
        OnClickListener acceptFriend = new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                isDialogOpen = false;
                task.execute();
            }
        };
        return acceptFriend;
    }

    /**
     * 为接受任务开启某个页面绑定监听器
     */
    private OnClickListener acceptOnlineTask(final String session_id, final String server, final int mode, final String info, final FindmeDataList fdList){
        OnClickListener gotoTask = new OnClickListener(){

            @Override
            public void onClick(View v) {
                // This task is created fresh on each click; its result is handled in onPostExecute
                // on the main thread.
                AcceptTaskAsyncTask task = new AcceptTaskAsyncTask(session_id,server, fdList,info,mode);
                task.execute();
                dialog.dismiss();
                isDialogOpen = false;
            }

        };
        return gotoTask;
    }

    private OnClickListener rejectOnlineTask(final String session_id, final FindmeDataList fdList){
        OnClickListener rejectTask = new OnClickListener(){

            @Override
            public void onClick(View v) {
                // The server reply is ignored; the popup closes as soon as the request is started.
                Reject r = new Reject(fdList,session_id);
                r.execute();
                dialog.dismiss();
                isDialogOpen = false;
            }

        };
        return rejectTask;
    }



    /**
     * Fetches version data off the main thread and passes it to the handler through the
     * version_info field.
     */
    public class CheckSWVersion extends AsyncTask<Void, Void, Integer> {

        private Handler handler;
        private Api api;


        public CheckSWVersion(Handler handler) {
            this.handler = handler;
            api = new Api();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            Map<String, String> map= api.getSWUpdate();
            // A null or empty reply sends no message, so no prompt appears, and the check still
            // counts as done.
            if(map != null && !map.isEmpty()){
                // Assigned before the message is sent, so handleMessage reads the new map.
                version_info = map;
                handler.sendEmptyMessage(SW_UPDATE);
            }
            // The return value is unused; the handler message carries the outcome.
            return null;
        }


    }
    /**
     * Sends a task refusal for one session using the stored credentials.
     */
    public class Reject extends AsyncTask<Void,Void,Void>{
        private Api api;
        private String session_id;
        private FindmeDataList fdList;
        public Reject(FindmeDataList fdList,String session_id){
            this.fdList = fdList;
            api = new Api();
            this.session_id = session_id;
        }
        @Override
        protected Void doInBackground(Void... params) {
            api.rejectTask(fdList.getUserId(), fdList.getUserPassword(), session_id);
            return null;
        }
    }

    /**
     * Accepts a task invitation on the server, then opens the task screen if the server agreed.
     */
    public class AcceptTaskAsyncTask extends AsyncTask<Void,Integer,Integer>{
        private FindmeDataList fdList;
        private String session_id;
        private String server;
        private Api api;
        private int mode;
        private String info;
        public AcceptTaskAsyncTask(String session_id, String server, FindmeDataList fdList, String info, int mode){
            this.session_id = session_id;
            this.server = server;
            this.fdList = fdList;
            this.mode = mode;
            this.info = info;
            api = new Api();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // onPostExecute treats 0 as acceptance; any other status does nothing.
            int status = api.acceptTask(fdList.getUserId(), fdList.getUserPassword(), session_id);
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result == 0) {
                // Closes any shared page that is already open before the new task screen starts.
                sendBroadcast(new Intent("com.welmera.yeexm.exitwasthere"));
                /**
                 * 加入新任务。
                 */
                Intent mIntent = new Intent();

                // Extras read by Wasthere_Activitytest: needcreate and ishost false, isexisttask
                // true, plus the session, server, mode and info from the invitation.
                mIntent.putExtra("needcreate", false);
                mIntent.putExtra("ishost", false);
                mIntent.putExtra("sessionid", session_id);
                mIntent.putExtra("server", server);
                mIntent.putExtra("mode", mode);
                mIntent.putExtra("info", info);
                mIntent.putExtra("isexisttask",true);

                mIntent.setClass(MyActivity.this, Wasthere_Activitytest.class);
                // Adds FLAG_ACTIVITY_NEW_TASK, so the task screen is started as a new task.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.e("test", "测试");
                MyActivity.this.startActivity(mIntent);
            }

        }
    }


    /**
     * Accepts a friend request on the server, then rebuilds the local request and friend data and
     * shows a toast.
     */
    public class AcceptFriendAsyncTask extends AsyncTask<Void,Void,Integer>{
        private FindmeDataList fdList;
        private Api api;
        private int friend_user_id;
        private String friend_user_name;
        private String friend_alias;
        private Context context;
        public AcceptFriendAsyncTask(int friend_user_id,String friend_user_name,String friend_alias,FindmeDataList fdList,Context context){
            this.fdList = fdList;
            this.friend_user_id = friend_user_id;
            this.friend_alias = friend_alias;
            this.friend_user_name = friend_user_name;
            this.context = context;
            api = new Api();
        }
        @Override
        protected Integer doInBackground(Void... params) {
            // Local data changes only when the server returns status 0.
            int status = api.acceptFriend(fdList.getUserId(), fdList.getUserPassword(), friend_user_id);
            if(status==0) {
                Map<Integer, FindmeUserRequest> requests = fdList.getRequestInfos();
                Log.e("test", "runnning");
                if (requests != null) {
                    // Removes through the iterator so entries can be deleted while looping. For
                    // example, two pending requests from sender 7 are both removed.
                    for (Iterator<FindmeUserRequest> iterator = requests.values().iterator(); iterator.hasNext(); ) {
                        if (iterator.next().getSender_user_id() == friend_user_id) {
                            iterator.remove();
                            Log.e("test", "删除请求");
                        }
                    }
                    // Writes the trimmed map back to the shared data.
                    fdList.setRequestInfos(requests);
                }
                // A non-empty reply replaces the whole friend map; a null or empty reply leaves
                // the old friends in place.
                List<Map<String, String>> friendList = api.getFriendList(fdList.getUserId(), fdList.getUserPassword());
                if (friendList != null && friendList.size() > 0) {
                    // TreeMap keeps friends ordered by user id, and a duplicate id overwrites the
                    // earlier entry.
                    Map<Integer, FindmeUser> users = new TreeMap<Integer, FindmeUser>();
                    Log.e("testttt", "" + friendList.size());
                    for (int j = 0; j < friendList.size(); j++) {
                        Map<String, String> map = friendList.get(j);
                        // id and status must be numeric strings, or parseInt throws.
                        int user_id = Integer.parseInt(map.get("id"));
                        int user_status = Integer.parseInt(map.get("status"));
                        String user_name = map.get("name");
                        String user_alias = map.get("alias");
                        // headimage must be present; "0" means no image and any other value means
                        // one.
                        boolean hasHeadImage = map.get("headimage").equals("0") ? false : true;
                        String remarks = map.get("remarks");
                        FindmeUser user = new FindmeUser(user_id, user_name, user_alias, user_status, remarks, hasHeadImage);
                        users.put(user_id, user);
                    }
                    fdList.setFriends(users);
                }
                // Tells the user list to reload both lists, then saves the changed data.
                sendBroadcast(new Intent(UserlistActivity.REFRESH_USER_LIST));
                sendBroadcast(new Intent(UserlistActivity.REFRESH_REQUEST_LIST));
                FindmeDataList.SaveObjectData();
            }
            // Passed to onPostExecute, which shows the toast only for 0.
            return status;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if(result == 0){
                String s = context.getString(R.string.on_other_add_friend_toast);
                // Replaces xxx with name(alias). For example, name "n" and alias "a" give "n(a)".
                String text = s.replace("xxx",friend_user_name+"("+friend_alias+")");
                Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
            }
        }


    }
}
