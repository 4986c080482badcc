/*
 * Static helpers that share no state: the network type as a code, whether a package is installed,
 * day-level date parsing and formatting, and a reflective reset of a WebView callback that
 * NonLeakingWebView calls when it is released.
 */
package com.welmera.yeexm.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.welmera.yeexm.MyApp;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OtherUtil {
	private static final String TAG = "OtherUtil";
	private static final String DATE_FORMAT = "yyyy/MM/dd";

	/**
	 * 0 when there is no connected network; otherwise 1 for Wi-Fi, 2 for mobile data and 3 for
	 * any other kind (the ConnectivityManager types start at 0 for mobile, so they are not
	 * returned as they are).
	 */
	public static int checkNetworkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service counts the same as no connection.
		if (cm == null)
			return 0;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return 0;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return 1;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE)
			return 2;
		return 3;
	}

	/**
	 * Whether the app with this package name is installed.
	 */
	public static boolean checkPackage(String packageName) {
		if (packageName == null || packageName.length() == 0)
			return false;
		try {
			// Flag 0 asks for no extra package details; all that matters is whether the lookup
			// throws.
			MyApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Parses "yyyy/MM/dd" leniently, so a day past the month's end rolls into the next month
	 * ("2015/01/35" is 4 February). Returns null for text that is no date.
	 */
	public static Date getFormatString(String dateStr) {
		// A new format is made on every call because SimpleDateFormat keeps parse state and cannot
		// be shared between threads; it uses the default locale and time zone, so the result is
		// local midnight.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(true);
		try {
			return format.parse(dateStr);
		} catch (ParseException e) {
			Log.e(TAG, "getFormatString: not a date: " + dateStr);
			return null;
		}
	}

	/**
	 * Formats milliseconds as "yyyy/MM/dd" (month from 01).
	 */
	public static String getFormatDate(long millis) {
		// Uses the local time zone, so the same millis can give different days on devices in
		// different zones.
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(millis));
	}

	/**
	 * Works around the old WebView leak: before Android 4.1 the static
	 * BrowserFrame.sConfigCallback kept the window manager of the first WebView's activity. This
	 * points that callback at the given window manager, or at none when it is null. Where the
	 * field does not exist (every newer WebView) nothing is changed, and no failure is passed on.
	 */
	public static void setConfigCallback(WindowManager windowManager) {
		try {
			// Each step takes the type of the field found so far and looks for the next field
			// declared in that type: WebView, then its core, then its frame's static callback.
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// The field is static, so no instance is passed.
			Object configCallback = field.get(null);
			if (configCallback == null)
				return;
			// mWindowManager is looked up on the declared type of sConfigCallback, not on the
			// runtime class of its value.
			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Throwable e) {
			// Expected on every WebView without these fields.
		}
	}
}
