/*
 * Turns a JSON push payload into a MessageJson, an int type plus a list of string maps of which
 * only the first entry is read, then acts on the type. Messages whose first user id equals the
 * signed-in user's id are ignored. When this package owns the top task, most types become an
 * OPEN_FLOAT_WINDOW broadcast for an on-screen window; otherwise a system notification is posted.
 * Friend-request history, the friend map and the login state live in the FindmeDataList singleton
 * and are persisted with SaveObjectData after each change. handler sets the static context and
 * notification manager that the private notification helpers and sendOpenFloatWindow depend on, so
 * it must run before them.
 */
package com.welmera.yeexm.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import com.welmera.yeexm.LoginActivity;
import com.welmera.yeexm.MainActivityTest;
import com.welmera.yeexm.MyActivity;
import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.R;
import com.welmera.yeexm.TasklistActivity;
import com.welmera.yeexm.UserlistActivity;
import com.welmera.yeexm.Wasthere_Activity;
import com.welmera.yeexm.Wasthere_Activitytest;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.FindmeFriendRequest;
import com.welmera.yeexm.util.FindmeRequestUser;
import com.welmera.yeexm.util.FindmeServices;
import com.welmera.yeexm.util.FindmeUser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PushMessageHandler {
	/**
	 * Broadcast action sent when a user joins a task while the Wasthere_Activitytest screen is
	 * open; it carries session_id and alias.
	 */
	public static final String USER_IN_TASK = "com.welmera.yeexm.user_in_task";
	/**
	 * Values of the payload's "type" field; each one selects a branch in handler.
	 */
	public static final int MESSAGE_TYPE_INVITE = 1;
	public static final int MESSAGE_TYPE_TASK = 2;
	public static final int MESSAGE_TYPE_ACCEPT = 3;
	public static final int MESSAGE_FORCE_LOGOUT = 4;
	public static final int MESSAGE_TYPE_REJECT = 5;
	public static final int MESSAGE_TYPE_USER_EXIT_TASK = 6;
	public static final int MESSAGE_TYPE_DELETE_FRIEND = 7;
	public static final int MESSAGE_TYPE_USER_ADD_TASK = 8;
	public static final int MESSAGE_TYPE_EXIT_TASK = 9;
	public static final int MESSAGE_TYPE_USER_REJECT_TASK = 10;

	/**
	 * Sent on MESSAGE_TYPE_EXIT_TASK whether or not the app is in the foreground, carrying
	 * session_id and alias.
	 */
	public static final String EXIT_WEB_VIEW = "com.welmera.yeexm.exit_web_view";
	public static final String USER_REJECT_TASK = "com.welmera.yeexm.user_reject_task";
	
	/**
	 * Overwritten by every task message reaching openTaskNotification, even one that posts no
	 * notification.
	 */
	public static String session_id ;
	public static String server;

	/**
	 * Payloads kept from the last task and invite notifications, whose PendingIntents carry no
	 * extras of their own.
	 */
	public static List<Map<String, String>> tmpTaskUser;
	public static List<Map<String, String>> tmpInviteUser;

	/**
	 * Both are reassigned at the start of every handler call.
	 */
	private static NotificationManager nManager;
	private static Context mContext;
	
	/**
	 * Incremented for each task, invite and accept notification posted; no shown code reads or
	 * resets it.
	 */
	private static int inviteNotificationCount = 0;
	
	
	/**
	 * Parses the payload, skips it if the first user's id matches the current user, checks
	 * foreground once and branches on type. Example: a type-2 payload from user 42, when the
	 * current user is 7 and the app is in the background, reaches openTaskNotification, which
	 * posts only if alias, session_id and server are all present. Types with no branch, and
	 * MESSAGE_TYPE_USER_EXIT_TASK, do nothing. Malformed JSON makes Gson throw before any branch
	 * runs.
	 */
	public static void handler(String Message) {
		mContext = MyApp.getInstance().getApplicationContext();
		Gson gson = new Gson();
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		MessageJson message = gson.fromJson(Message, MessageJson.class);
		if (message != null) {
			int message_type = message.getType();
			List<Map<String, String>> user = message.getUser();
			// The first map must exist and hold a numeric "id". An empty list throws
			// IndexOutOfBoundsException, and a missing or non-numeric id makes parseInt throw.
			int senderId = Integer.parseInt(user.get(0).get("id"));
			if(senderId!=fdList.getUserId()){
			System.out.println(message_type);
			// The result decides, in each branch below, between the float-window broadcast and a
			// system notification.
			boolean foreground = isForeground("com.welmera.yeexm", mContext);

			if (message_type == MESSAGE_TYPE_INVITE) {
				
				if (foreground) {
					sendOpenFloatWindow(message_type, fdList, user, foreground);
				} else {
					openNewFriendInviteNotification(mContext, user);
				}
				addToReqList(message_type, user, fdList);

			} else if (message_type == MESSAGE_TYPE_TASK) {
				
				if (foreground) {
					sendOpenFloatWindow(message_type, fdList, user, foreground);
				} else {
					openTaskNotification(mContext, user);
				}

			} else if (message_type == MESSAGE_TYPE_ACCEPT) {
				
				if (foreground) {
					sendOpenFloatWindow(message_type, fdList, user,
							foreground);
				} else {
					openInviteOKNotification(mContext, user);
				}
				// Adds an agreed entry at the head of the friend-request history, in both
				// foreground and background.
				addToReqList(message_type, user, fdList);
			} else if (message_type == MESSAGE_FORCE_LOGOUT) {

				// For force logout, "name" carries a device id and "alias" a user id. A message
				// naming this same device is ignored.
				String deviceId = user.get(0).get("name");
				if (deviceId.equalsIgnoreCase(MyApp.getPhoneDeviceId()))
					return;

				int user_id = Integer.parseInt(user.get(0).get("alias"));
				if (user_id == fdList.getUserId()) {

					// In the foreground the float window handles the logout. In the background the
					// login flag and stored password are cleared and saved before the notification
					// that opens LoginActivity is posted.
					if (foreground) {
						sendOpenFloatWindow(message_type, fdList, user, foreground);
					} else {
						fdList.setisLogin(false);
						fdList.setUserPassword("");
						FindmeDataList.SaveObjectData();
						openForceLogoutNofitication(mContext);

					}
				}

			} else if (message_type == MESSAGE_TYPE_REJECT) {

				addToReqList(message_type, user, fdList);

			} else if (message_type == MESSAGE_TYPE_USER_EXIT_TASK) {

			} else if (message_type == MESSAGE_TYPE_DELETE_FRIEND) {

				// Removes the sender from the stored friends and broadcasts list refreshes; it
				// does not depend on foreground.
				deleteUser(mContext, fdList, user);

			} else if (message_type == MESSAGE_TYPE_USER_ADD_TASK) {
				if(foreground){
					// While the location-sharing screen is open, the join goes straight to it as
					// USER_IN_TASK, and is skipped if session_id is absent. On any other
					// foreground screen a float window is shown instead.
					if(Wasthere_Activitytest.isOpen()){
						Map<String, String> m = user.get(0);
						String session_id = m.get("session_id");
						String aliaString = m.get("alias");

						if (session_id != null) {
							Intent intent = new Intent();
							intent.setAction(USER_IN_TASK);
							intent.putExtra("session_id", session_id);
							intent.putExtra("alias", aliaString);
							mContext.sendBroadcast(intent);
						}
					}else{
						sendOpenFloatWindow(message_type, fdList, user, foreground);
					}
				}else{
					// In the background, a notification is posted that opens the shared session
					// page.
					sendAddNotification(mContext,user);
				}

			} else if (message_type == MESSAGE_TYPE_EXIT_TASK) {

				Map<String, String> m = user.get(0);
				String session_id = m.get("session_id");
				String aliaString = m.get("alias");

				if (session_id != null) {
					Intent intent = new Intent();
					intent.setAction(EXIT_WEB_VIEW);
					intent.putExtra("session_id", session_id);
					intent.putExtra("alias", aliaString);
					mContext.sendBroadcast(intent);
				}

			} else if (message_type == MESSAGE_TYPE_USER_REJECT_TASK) {

				// A task rejection is acted on only in the foreground; in the background the
				// message is dropped.
				if (foreground) {
					if(Wasthere_Activitytest.isOpen()){
						Map<String, String> m = user.get(0);
						String session_id = m.get("session_id");
						String aliaString = m.get("alias");

						if (session_id != null) {
							Intent intent = new Intent();
							intent.setAction(USER_REJECT_TASK);
							intent.putExtra("session_id", session_id);
							intent.putExtra("alias", aliaString);
							mContext.sendBroadcast(intent);
						}
					}else{
						sendOpenFloatWindow(message_type, fdList, user, foreground);
					}

				}


			}
			
			}
			
		}

	}

	/**
	 * Posts a logout notice whose text has "xxxx" replaced by the current time, with a tap opening
	 * LoginActivity.
	 */
	@SuppressLint("NewApi")
	private static void openForceLogoutNofitication(Context mContext) {
		Time t = new Time();
		t.setToNow();
		String nowTime;

		// Only minutes are padded. For example, 14:07 gives "14:07", and 9:05 gives "9:05".
		if (t.minute < 10)
			nowTime = t.hour + ":0" + t.minute;
		else
			nowTime = t.hour + ":" + t.minute;

		String newContent = mContext.getString(R.string.float_window_force_logout_content).replace("xxxx", nowTime);
		Notification notification;
		Intent intent = new Intent();
		intent.setClass(mContext, LoginActivity.class);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentTitle(mContext.getString(R.string.float_window_force_logout_title))
				.setContentText(newContent)
				.setContentIntent(pendingIntent)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL).build();
		
		// Every notification this app posted earlier is cancelled before the logout notice goes
		// up.
		try {
			nManager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every helper here posts with id 0, so each new notification replaces whichever one is
		// showing.
		nManager.notify(0, notification);

	}

	/**
	 * Saves session_id and server in the statics and the payload in tmpTaskUser, then fills
	 * "##xxx##" in the task text with the sender's alias. Nothing is posted when alias, session_id
	 * or server is missing, but the statics are still overwritten.
	 */
	@SuppressLint("NewApi")
	private static void openTaskNotification(Context mContext, List<Map<String, String>> user) {
		String userAlias = user.get(0).get("alias");

		String title;
		String newText;

		session_id = user.get(0).get("session_id");
		server = user.get(0).get("server");
		title = mContext.getString(R.string.title_activity_friendrequest);

		
		if (userAlias != null && session_id != null && server != null) {

			newText = mContext.getString(R.string.notification_task).replace("##xxx##", userAlias);

			Notification notification;
			tmpTaskUser = user;
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivityTest.class);

			// Request code 0 with FLAG_UPDATE_CURRENT gives one shared PendingIntent to
			// MainActivityTest for the task, invite and accept notifications.
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new NotificationCompat.Builder(mContext)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true).setContentTitle(title)
					.setContentText(newText)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis())
					.setDefaults(Notification.DEFAULT_ALL).build();

			nManager.notify(0, notification);
			
			inviteNotificationCount++;
		}

	}
	
	
	

	/**
	 * Fills "XXX" in the invite text with the alias and keeps the payload in tmpInviteUser. It
	 * does nothing when the alias is missing.
	 */
	@SuppressLint("NewApi")
	public static void openNewFriendInviteNotification(Context mContext, List<Map<String, String>> user) {

		Notification notification;
		
		String alias = user.get(0).get("alias");

		if (alias != null) {

			tmpInviteUser = user;
		
			String title = mContext.getString(R.string.title_activity_friendrequest);
			String message = mContext.getString(R.string.notification_friend_invite).replace("XXX", alias);		
			
			Intent intent = new Intent(mContext, MainActivityTest.class);
			
			PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification = new NotificationCompat.Builder(mContext)
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setContentText(message)
					.setContentTitle(title)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.build();
			nManager.notify(0, notification);
			
			inviteNotificationCount++;
			
		}

	}

	/**
	 * The accept text is the alias followed by the resource string; no placeholder is substituted
	 * here.
	 */
	@SuppressLint("NewApi")
	private static void openInviteOKNotification(Context mContext, List<Map<String, String>> user) {

		String alias = user.get(0).get("alias");

		if (alias != null) {
			String title = mContext.getString(R.string.title_activity_friendrequest);
			String oldString = mContext.getString(R.string.float_window_content_new_friend_request_accept);
			String message = alias + oldString;

			
			Notification notification;
			Intent toMainActivityIntent = new Intent();
			toMainActivityIntent.setClass(mContext,MainActivityTest.class);

			PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, toMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new NotificationCompat.Builder(mContext)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentText(message)
					.setContentTitle(title)
					.setContentIntent(pendingIntent)
					.build();
			nManager.notify(0, notification);
			
			inviteNotificationCount++;

		}

	}

	/**
	 * Friends are keyed by user id. Removing an id that is not present still saves and sends both
	 * refresh broadcasts, but nothing happens when the friend map is null.
	 */
	private static void deleteUser(Context mContext, FindmeDataList fdList,
			List<Map<String, String>> user) {
		int user_id = Integer.parseInt(user.get(0).get("id"));

		Map<Integer, FindmeUser> fuList = fdList.getFriends();
		if (fuList != null) {
			// fuList is a Map, so remove is a removal by autoboxed key, not by position.
			fuList.remove(user_id);
			fdList.setFriends(fuList);
			FindmeDataList.SaveObjectData();
			mContext.sendBroadcast(new Intent("com.welmera.yeexm.refreshUserList"));
			mContext.sendBroadcast(new Intent(UserlistActivity.REFRESH_USER_LIST));
		}

	}

	
	/**
	 * Only ACCEPT and REJECT change stored data; every other type leaves it untouched.
	 */
	private static void addToReqList(int message_type,List<Map<String, String>> user,FindmeDataList fdList){
		
		if(message_type == MESSAGE_TYPE_ACCEPT){
			if (user != null) {
				Map<String, String> usr = user.get(0);
				
				int user_id = Integer.parseInt(usr.get("id"));
				String user_name = usr.get("name");
				String user_alias = usr.get("alias");
				
				FindmeRequestUser fru = new FindmeRequestUser(user_id, user_name, user_alias, false, true);
				
				// Stamped with the current time in millis via FindmeServices.getMillis and marked
				// STATUS_AGREE.
				FindmeFriendRequest ffr = new FindmeFriendRequest(fru, FindmeServices.getMillis(new Date()), FindmeFriendRequest.STATUS_AGREE);
				List<FindmeFriendRequest> lst = fdList.getUserFriendRequestHistoryList();
				if (lst == null) {
					lst = new ArrayList<FindmeFriendRequest>();
				}
				// Inserted at index 0 so the newest entry comes first; a null history is replaced
				// by a new list beforehand.
				lst.add(0,ffr);
				fdList.setUserFriendRequestHistoryList(lst);
				FindmeDataList.SaveObjectData();
			}
		}else if (message_type == MESSAGE_TYPE_REJECT){

			// Removes users whose id matches the sender from the friend list and stores it back,
			// storing an empty list when none existed. Then REFRESH_REQUEST_LIST is broadcast.
			if (user != null) {
				int user_id = Integer.parseInt(user.get(0).get("id"));
				List<FindmeUser> fuList = fdList.getUser_Friend_List();
				if (fuList != null && !fuList.isEmpty()) {
					// drop the rejecting user from the friend list
					for (int i = 0; i < fuList.size(); i++) {
						FindmeUser fu = fuList.get(i);
						if (fu.getUserId() == user_id) {
							fuList.remove(i);
						}
					}
				} else {
					fuList = new ArrayList<FindmeUser>();
				}
				fdList.setUser_Friend_List(fuList);
				FindmeDataList.SaveObjectData();
				
				MyApp.getInstance().getApplicationContext().sendBroadcast(new Intent(UserlistActivity.REFRESH_REQUEST_LIST));
				
				
			}

		}
		
		
	}
	
	/**
	 * Builds one OPEN_FLOAT_WINDOW broadcast whose extras depend on the type. Force logout sends
	 * user_id parsed from "alias" and device_id from "name". Invite and accept send id, name and
	 * alias. Task, user-add and user-reject add session_id and server, and task also adds info and
	 * a numeric mode.
	 */
	private static void sendOpenFloatWindow(int message_type,FindmeDataList fdList,List<Map<String, String>> user,boolean isForeground){

		Intent intent = new Intent(MyActivity.OPEN_FLOAT_WINDOW);
		intent.putExtra("message_type", message_type);
		if (message_type == MESSAGE_FORCE_LOGOUT) {

			int user_id = Integer.parseInt(user.get(0).get("alias"));
			String device_id = user.get(0).get("name");

			intent.putExtra("user_id", user_id);
			intent.putExtra("device_id", device_id);

		} else if (message_type == MESSAGE_TYPE_INVITE) {

			int user_id = Integer.parseInt(user.get(0).get("id"));
			String user_name = user.get(0).get("name");
			String user_alias = user.get(0).get("alias");
			
			intent.putExtra("user_id", user_id);
			intent.putExtra("user_name", user_name);
			intent.putExtra("user_alias", user_alias);
			

		} else if (message_type == MESSAGE_TYPE_ACCEPT) {

			int user_id = Integer.parseInt(user.get(0).get("id"));
			String user_name = user.get(0).get("name");
			String user_alias = user.get(0).get("alias");

			intent.putExtra("user_id", user_id);
			intent.putExtra("user_name", user_name);
			intent.putExtra("user_alias", user_alias);
			
			// An accept also sends a separate DOWNLOAD_USER_LIST broadcast ahead of the
			// float-window one.
			mContext.sendBroadcast(new Intent(UserlistActivity.DOWNLOAD_USER_LIST));
		} else if (message_type == MESSAGE_TYPE_TASK) {

			int user_id = Integer.parseInt(user.get(0).get("id"));
			String user_name = user.get(0).get("name");
			String user_alias = user.get(0).get("alias");
			String session_id = user.get(0).get("session_id");
			String server = user.get(0).get("server");
			String info = user.get(0).get("info");
			// "mode" must be present and numeric, or parseInt throws and no broadcast is sent.
			int mode = Integer.parseInt(user.get(0).get("mode"));
			
			
			intent.putExtra("user_id", user_id);
			intent.putExtra("user_name", user_name);
			intent.putExtra("user_alias", user_alias);
			intent.putExtra("session_id", session_id);
			intent.putExtra("server", server);
			intent.putExtra("info", info);
			intent.putExtra("mode", mode);
		} else if (message_type == MESSAGE_TYPE_USER_REJECT_TASK) {

			int user_id = Integer.parseInt(user.get(0).get("id"));
			String user_name = user.get(0).get("name");
			String user_alias = user.get(0).get("alias");
			String session_id = user.get(0).get("session_id");
			String server = user.get(0).get("server");

			intent.putExtra("user_id", user_id);
			intent.putExtra("user_name", user_name);
			intent.putExtra("user_alias", user_alias);
			intent.putExtra("session_id", session_id);
			intent.putExtra("server", server);
			

		} else if (message_type == MESSAGE_TYPE_USER_ADD_TASK) {

			int user_id = Integer.parseInt(user.get(0).get("id"));
			String user_name = user.get(0).get("name");
			String user_alias = user.get(0).get("alias");
			String session_id = user.get(0).get("session_id");
			String server = user.get(0).get("server");

			intent.putExtra("user_id", user_id);
			intent.putExtra("user_name", user_name);
			intent.putExtra("user_alias", user_alias);
			intent.putExtra("session_id", session_id);
			intent.putExtra("server", server);


		}
		
		// Sent through the static mContext, which handler assigned.
		mContext.sendBroadcast(intent);
		
		
		
	}

	
	
	/**
	 * Posts a notification opening TasklistActivity, only when the sender's "name" differs from
	 * the stored user name. It gets its own NotificationManager from the given context, so it does
	 * not rely on handler having run.
	 */
	@SuppressLint("NewApi")
	public static void sendTaskNotification(Context context,List<Map<String, String>> user) {

		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		String my_user_name = fdList.getUserName();
		
        Map<String, String> userinfo = user.get(0);
        String user_name = userinfo.get("name");
        
        if(!my_user_name.equals(user_name)){
        	String user_alias = userinfo.get("alias");
            
            String content = user_alias + "(" + user_name+ ")" +  context.getString(R.string.want_invite_you);
            
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int icon = R.drawable.ic_launcher;
            String title = context.getString(R.string.title_activity_friendrequest);

            long when = System.currentTimeMillis();

            Notification.Builder builder = new Notification.Builder(context);



            //set up intent and pendingIntent 
            Intent intent = new Intent(context,TasklistActivity.class);
            // Flags are 0 here, unlike the FLAG_UPDATE_CURRENT used by the other helpers.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);




            //bind everything to the builder and call build
            builder.setSmallIcon(icon)
            .setAutoCancel(true)
            .setWhen(when)
            .setContentIntent(contentIntent)
            .setContentTitle(title)
            .setContentText(content).setDefaults(Notification.DEFAULT_ALL);

            Notification notification = builder.build();
            nm.notify(0, notification);
        }
        
        
    }
	
	/**
	 * Posts a notification that opens Wasthere_Activity on a session URL and fills "XXX" with the
	 * sender's alias. The server string is concatenated as is: server S with session 12 gives S +
	 * "s/z?id=12", so S needs its own trailing separator.
	 */
	@SuppressLint("NewApi")
	public static void sendAddNotification(Context context,List<Map<String, String>> user){
		
		
		//创建一个通知管理器 
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//设置标题、图标、显示时间
		int icon = R.drawable.ic_launcher;
		String title = context.getString(R.string.title_activity_friendrequest);
		
		long when = System.currentTimeMillis();
        
        Map<String, String> userinfo = user.get(0);
        
        String user_alias = userinfo.get("alias");
        String server = userinfo.get("server");
        String session_id = userinfo.get("session_id");
        
        String oldString = context.getString(R.string.float_window_content_add_location_share);
        String newString = oldString.replace("XXX", user_alias);
        
		Notification.Builder builder = new Notification.Builder(context);
		
		String url = server + "s/z?id=" + session_id;
        	//set up intent and pendingIntent 
    	Intent openWeb = new Intent();
    	openWeb.setClass(MyApp.getInstance().getApplicationContext(), Wasthere_Activity.class);
    	// NEW_TASK lets the activity start from the application context used here.
    	openWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	Bundle b = new Bundle();
    	// Extras read by Wasthere_Activity: isFirst false, the built long_url, and
    	// hide_share_button true.
    	b.putBoolean("isFirst", false);
    	b.putString("long_url", url);
    	b.putBoolean("hide_share_button", true);
    	openWeb.putExtras(b);
    	
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openWeb, PendingIntent.FLAG_UPDATE_CURRENT);
       
              
			 
        //bind everything to the builder and call build
         builder.setSmallIcon(icon)
		.setAutoCancel(true)
		.setWhen(when)
		.setContentIntent(contentIntent)
		.setContentTitle(title)
		.setContentText(newString).setDefaults(Notification.DEFAULT_ALL);
        
        Notification notification = builder.build();
        
		nm.notify(0, notification);
	}
	
	

	
	/**
	 * Asks for only the single top running task and compares the package of its top activity with
	 * the given name, ignoring case.
	 */
	public static boolean isForeground(String PackageName,Context context) {
			ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> task =manager.getRunningTasks(1);
			ComponentName componentInfo =task.get(0).topActivity;
			if (componentInfo.getPackageName().equalsIgnoreCase(PackageName)) return true;
			else return false;
			}
	
	

	/**
	 * Gson target for the payload. type selects the branch in handler. The first map in user
	 * carries id, name and alias, plus session_id, server, info or mode depending on the type.
	 */
	public static class MessageJson {
		private int type;
		private List<Map<String, String>> user;

		public MessageJson(int type, List<Map<String, String>> user) {
			super();
			this.type = type;
			this.user = user;
		}

		public int getType() {
			return type;
		}

		public List<Map<String, String>> getUser() {
			return user;
		}

	}


	
	
}
