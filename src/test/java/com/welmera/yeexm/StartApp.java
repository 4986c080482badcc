/*
 * Runs the app from its launcher entry, optionally with a stored account, follows start-up to
 * whichever screen ends up in front, prints that screen's class and texts, and renders its window
 * to a PNG. The account has to be stored before the launch so that start-up finds it.
 */
package com.welmera.yeexm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: `mvn -B -q test -Dtest=StartApp [-Daccount=NAME:PASSWORD]`.
 * Starts the stand-in server, points the app at it, launches SplashActivity as the launcher icon
 * does, lets the start-up run, prints the screen in front with its texts and writes it to
 * target/start.png, drawn at the size of the display the app lays itself out on. With an account,
 * the account is registered and stored as after a login.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// NAME:PASSWORD is split at the first colon only, so a password may itself hold colons; a
		// value with no colon fails on index 1.
		String account = System.getProperty("account");
		if (account != null)
			storeAccount(account.split(":", 2)[0], account.split(":", 2)[1]);

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class);
		Activity front = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		// nextScreen signals with an AssertionError when no further screen was started, and in
		// that case the splash activity stays in front.
		try {
			front = nextScreen();
		} catch (AssertionError noOtherScreen) {
			// the intro pages stay on the splash screen
		}
		View screen = front.getWindow().getDecorView();
		System.out.println("In front: " + front.getClass().getName());
		System.out.print(texts(screen));

		// At mdpi one dp is one pixel, so these exact 480 by 800 specs match the configured
		// w480dp-h800dp display.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless, so the quality argument of 100 has no effect on the file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to target/start.png");
	}
}
