/*
 * Test helpers that drive the app through Robolectric. start writes preferences and launches the
 * launcher Activity. touch, tap and click feed it input, idle runs its delayed work, and draw and
 * result read back what it shows and returns. prefs is the same default SharedPreferences the app
 * reads.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: saves preferences, then starts the app as its launcher does. */
public final class LockScreen {

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	public static Activity start(Consumer<SharedPreferences.Editor> settings) {
		SharedPreferences.Editor editor = prefs().edit();
		settings.accept(editor);
		// commit writes synchronously, so the Activity sees the settings when it starts.
		editor.commit();
		Context context = RuntimeEnvironment.getApplication();
		// The Activity class comes from the launch intent, so the tests follow whatever the
		// manifest declares as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup takes the Activity through create, start, resume and becoming visible, so its
			// views are laid out before the tests touch or draw them.
			return Robolectric.buildActivity(type, launch).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
		}
	}

	public static void idle(long millis) {
		// Advancing the main looper by millis runs work posted with delays up to that time. So
		// idle(199) followed by idle(1) brackets a 200 ms delay.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	public static int result(Activity activity) {
		return shadowOf(activity).getResultCode();
	}

	/** Draws view onto a new canvas and returns what was drawn. */
	public static ShadowCanvas draw(View view) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	/** Touches view at (x, y) in its own coordinates: down, then up. */
	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycling returns the event to the pool once dispatch is done.
		event.recycle();
	}
}
