/*
 * Receives push-service broadcasts and routes them by the integer "action" extra. A client-id
 * event starts a RegisterGetuiPush task, which registers that id with the server off the main
 * thread. A payload event decodes the bytes to a string and passes any non-empty text to
 * PushMessageHandler.handler.
 */
package com.welmera.yeexm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welmera.yeexm.MyApp;
import com.welmera.yeexm.connserver.Api;

public class GetuiBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdk", "onReceive() action=" + bundle.getInt("action"));
		// 10002: client id received
		if (bundle.getInt("action") == 10002) {
			String clientid = bundle.getString("clientid");
			Log.e("GetuiSdk", "ClientID:" + clientid);
			MyApp.getInstance().appendLogContext("个推推送:clientid获取成功:" + clientid + "\r\n");
			// A receiver's onReceive runs on the main thread, so the network registration goes
			// through an AsyncTask. execute() returns at once, and the outcome is only logged.
			RegisterGetuiPush mInRegisterGetuiPush = new RegisterGetuiPush(
					clientid);
			mInRegisterGetuiPush.execute();

		// 10001: push payload received
		}	else if (bundle.getInt("action") == 10001) {
			byte[] payload = bundle.getByteArray("payload");
			
			if(payload!=null) {
				// Decodes the bytes with the platform default charset.
				String data = new String(payload);
				
				Log.e("GetuiSdk", "Got Payload:" + data);
				MyApp.getInstance().appendLogContext("个推推送:获得推送成功:" + data + "\r\n");
				if(data!=null && !data.isEmpty()){
					PushMessageHandler.handler(data);
				}
			}
			
		} 
	}

	/**
	 * Non-static inner task holding the client id it registers. The status returned by
	 * deviceRegister is only logged, so a failed registration is not retried here.
	 */
	public class RegisterGetuiPush extends AsyncTask<Void, Void, Void> {
		private String clientId;

		public RegisterGetuiPush(String clientId) {
			this.clientId = clientId;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Api api = new Api();
			// Registers this device's id together with the push client id; the second argument is
			// passed as null.
			int status = api.deviceRegister(MyApp.getPhoneDeviceId(), null, clientId);
			Log.e("GetuiSdk", "注册状态" +status );
			return null;
		}
	}

}
