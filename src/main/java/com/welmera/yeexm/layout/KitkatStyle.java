/*
 * Applies translucent system bars to an Activity's window on Android 4.4 (KitKat) and later, and
 * does nothing on older releases. Translucent makes only the status bar translucent and uses
 * SystemBarTintManager to paint the app's main colour behind it. FullTranslucent makes both the
 * status bar and the navigation bar translucent, with no tint.
 */
package com.welmera.yeexm.layout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.welmera.yeexm.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class KitkatStyle {

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void Translucent(Activity aty) {
		// The runtime check keeps these API 19 flags off older releases; @TargetApi only quiets
		// the lint warning and adds no check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = aty.getWindow();
			// 状态栏半透明
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// The tint manager relies on the translucent flag set above, placing a coloured view
			// under the now see-through status bar.
			SystemBarTintManager tintManager = new SystemBarTintManager(aty);
			tintManager.setStatusBarTintEnabled(true);
			// 状态栏颜色
			int actionBarColor = Color.parseColor(aty
					.getString(R.color.color_main));
			tintManager.setStatusBarTintColor(actionBarColor);
		}

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void FullTranslucent(Activity aty) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = aty.getWindow();
			// 状态栏和导航栏半透明
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}
}
