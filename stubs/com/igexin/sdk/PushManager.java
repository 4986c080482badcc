// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. Getui's servers can't be
// reached, so initialize starts nothing; messages come only as broadcasts to GetuiBroadcastReceiver.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final PushManager instance = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		Log.i("PushManager", "initialize " + context.getPackageName() + ": Getui not reachable");
	}
}
