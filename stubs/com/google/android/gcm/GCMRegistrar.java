// Stand-in for the GCM client library's (gcm.jar) com.google.android.gcm.GCMRegistrar:
// keeps the registration id in the prefs file "com.google.android.gcm", key "regId".
// Google's servers can't be reached: register records the sender ids and the id stays empty
// until a registration intent reaches GCMBaseIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String PROPERTY_SENDER_IDS = "senderIds";

	private GCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(PROPERTY_SENDER_IDS, TextUtils.join(",", senderIds)).commit();
		Log.i("GCMRegistrar", "register for " + TextUtils.join(",", senderIds) + ": GCM not reachable, no id yet");
	}

	public static String getRegistrationId(Context context) {
		// Unlike the library, the id is not cleared when the app version changes.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static String[] getSenderIds(Context context) {
		String ids = prefs(context).getString(PROPERTY_SENDER_IDS, "");
		return ids.length() == 0 ? new String[0] : ids.split(",");
	}

	/** Nothing is held open between calls, so there is nothing to release. */
	public static void onDestroy(Context context) {
	}
}
