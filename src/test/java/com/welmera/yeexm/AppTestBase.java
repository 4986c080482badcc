/*
 * Gives every app test the same set-up: StandInServer is started and cleared, and the app's links
 * and storage folder are pointed at this machine. Helpers then stand in for what Android does
 * between screens, and waitFor turns the main looper until the app's background work shows its
 * result.
 */
package com.welmera.yeexm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmera.yeexm.connserver.Api;
import com.welmera.yeexm.googleplace.ConnectUtil;
import com.welmera.yeexm.multiserver.ServerTestAsyncThread;
import com.welmera.yeexm.util.FindmeDataList;
import com.welmera.yeexm.util.MD5Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server: points the app at this machine
 * before it starts, follows the screens it starts as Android would, and waits for its work.
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Robolectric's runner, with one stand-in server for all sandboxes (each graphics mode has its own). */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Leaving the server package to the parent class loader means every sandbox sees the
			// same server classes and their static state, not an instrumented copy each.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("server.").build();
		}
	}

	protected static final String HOST = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/";

	protected Application app;

	@Before
	public void pointAppAtStandIns() throws Exception {
		StandInServer.start(StandInServer.DEFAULT_PORT);
		StandInServer.reset();
		Api.ServerLink = HOST + "findme/";
		ConnectUtil.PlacesLink = HOST + "maps/api/place/";
		MyApp.strParentFolder = Files.createTempDirectory("yeexm").toString();
		// Drops any FindmeDataList instance held statically from an earlier test.
		setStatic(FindmeDataList.class, "shareFindmeDataList", null);
		app = RuntimeEnvironment.getApplication();
		// the server list that SplashActivity probes at every start, which the other screens read
		new ServerTestAsyncThread().run();
	}

	/** Registers an account on the server, as another phone would, and gives its user id. */
	protected static int register(String name, String password) {
		Api api = new Api();
		api.Register(name, password, name + "@example.com", "dev-" + name);
		// Logs in with the MD5 of the password, in the form the app sends it, and reads user_id
		// from the first row returned.
		return Integer.parseInt(api.login(name, MD5Util.getStringMd5(password), "dev-" + name, true).get(0).get("user_id"));
	}

	/** Registers the account and stores it as LoginActivity does after a login. */
	protected static FindmeDataList storeAccount(String name, String password) {
		int id = register(name, password);
		FindmeDataList fdList = FindmeDataList.getFindmeDataList();
		fdList.setisLogin(true);
		fdList.setUserName(name);
		fdList.setUserPassword(MD5Util.getStringMd5(password));
		fdList.setUserAliasName(name);
		fdList.setUserEmail(name + "@example.com");
		fdList.setUser_Id(id);
		FindmeDataList.SaveToFile();
		return fdList;
	}

	protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared in cls itself, not inherited ones, and
		// passing null to set works only for static fields.
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object field(Object o, Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	protected static Object field(Object o, String name) throws Exception {
		// Looks only in the runtime class, so a field declared in a superclass needs the
		// three-argument form.
		return field(o, o.getClass(), name);
	}

	/** Lets the main looper run, its clock moving on, until the condition holds (at most 20 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is checked first, so one that already holds costs no waiting. Each round
		// moves the looper's clock on by 100 ms, running what is due, and then sleeps 10 ms of
		// real time so that background threads can post their results.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits for the next screen that the app starts and brings it up as Android would. */
	protected Activity nextScreen() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			// getNextStartedActivity takes the intent off the queue, so each started screen is
			// opened only once; the array carries the intent out of the anonymous class.
			public Boolean call() {
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return open(started[0]);
	}

	@SuppressWarnings("unchecked")
	protected Activity open(Intent intent) throws Exception {
		// The intent must name its component; an implicit intent has none and fails here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets the screen draw its frames for a while, as Android does while a view slides. */
	protected static void frames(Activity activity, int ms) {
		View decor = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// One frame is drawn per 16 ms of looper time, so ms 100 draws at t = 0, 16, … 96, which
		// is seven frames. The decor must already have a size, because a zero-sized bitmap cannot
		// be made.
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events carry the same down time; the up comes 50 ms later at the same point, with
		// metaState 0.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A tap on a point of the view, given to its window as Android gives it. */
	static void tapInWindow(View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// View-local coordinates become window coordinates by adding the view's position, and the
		// root view routes the touch to whatever lies under that point; idle then runs the click
		// that the view posts on the up.
		tap(view.getRootView(), at[0] + x, at[1] + y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts shown in a view tree, one a line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// A TextView counts only when it is shown and has text, so empty labels add no blank
		// lines; each parent comes before its children, depth first.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Like Runnable, except that run may throw checked exceptions.
	 */
	interface Step {
		void run() throws Exception;
	}

	/** Runs the action with System.exit turned into a SecurityException; true if it tried to exit. */
	static boolean triesToExit(Step action) throws Exception {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			return false;
		} catch (SecurityException exit) {
			// Only the exception thrown by checkExit counts; any other SecurityException gives
			// false.
			return exit.getMessage().startsWith("exit ");
		} finally {
			System.setSecurityManager(null);
		}
	}
}
