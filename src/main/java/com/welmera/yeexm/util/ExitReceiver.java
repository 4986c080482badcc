/*
 * Finishes an activity when a broadcast arrives, so one broadcast can close every screen that
 * registered a receiver.
 */
package com.welmera.yeexm.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ExitReceiver extends BroadcastReceiver {

	/**
	 * Action string that senders and registrations must share for this receiver to be called.
	 */
	public final static String ACTION = "android.intent.action.findme_yeexm_exitactivity";
	private static final String TAG = "ExitReceiver";
	/**
	 * Set by the owning activity; while it is null, a received broadcast only logs.
	 */
	public Activity aty = null;

	public void onReceive(Context arg0, Intent arg1) {
		Log.e(TAG, "Exit_Activity");
		if(aty !=null){
			aty.finish();
		}
	}

}
