/*
 * Handles registration callbacks and push messages from Google Cloud Messaging. When registration
 * succeeds, RegisterGcmPush sends the new registration id to the app server in the background,
 * together with the phone's device id. An incoming message carries its text under the "push"
 * extra, and that text is written to the app log. It is passed to PushMessageHandler only when the
 * user is logged in and the text is non-empty.
 */
package com.welmera.yeexm;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.push.PushMessageHandler;
import com.welmera.yeexm.util.FindmeDataList;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

	private FindmeDataList fdList = FindmeDataList.getFindmeDataList();
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String GCM_MESSAGE_TYPE = "push";

	@Override
	protected String[] getSenderIds(Context context) {
		return super.getSenderIds(context);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	// 注册失败回调
	@Override
	protected void onError(Context context, String errorId) {
		// A registration failure calls GCMRegistrar.onDestroy with the context and writes an error
		// log.
		GCMRegistrar.onDestroy(context);
		Log.e("GCMIntentService","GCM有错误");
	}

	// 接收到消息回调
	@Override
	protected void onMessage(Context context, Intent intent) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			String tempStr = bundle.getString(GCM_MESSAGE_TYPE);
			System.out.println("GCM" + tempStr);
			MyApp.getInstance().appendLogContext("GCM推送:"	+ tempStr + "\r\n");
			// 这里判断是否登录
			if(!fdList.getisLogin()){
				return;
			}
			if(tempStr != null && !tempStr.isEmpty()){
				PushMessageHandler.handler(tempStr);
			}
		}
	}

	// 注册成功回调
	@Override
	protected void onRegistered(Context context, String s) {
		System.out.println("gcm获取成功" + s);
		MyApp.getInstance().appendLogContext("GCM推送:gcm获取成功" + s + "\r\n");
		RegisterGcmPush registerGcmPush = new RegisterGcmPush(s);
		registerGcmPush.execute();
		
	}

	@Override
	protected void onUnregistered(Context context, String s) {
	}

	public class RegisterGcmPush extends AsyncTask<Void, Void, Void> {

		private String clientId;

		public RegisterGcmPush(String clientId) {
			this.clientId = clientId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Api api = new Api();
			int status = api
		.deviceRegister(MyApp.getPhoneDeviceId(), clientId, null);
			
			Log.e("GCM", "注册状态" +status);
			return null;
		}
	}// RegisterGcmPush内部类
}
