/*
 * Static getters over the app's default SharedPreferences, the lock-screen keys with their
 * defaults, and two small helpers for the keypad digits and bitmaps. Every getter reads through
 * prefs(context) on each call, so a value written elsewhere shows on the next read.
 */
package com.app.free.studio.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lock screen's settings, read from the app's default SharedPreferences.
 */
public class LockPrefs {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/** 1 is the PIN keypad; any other value is the pattern. */
	public static int getLockType(Context context) {
		return getInt(context, "key_lock_type", 1);
	}

	/** Extended mode is the keypad that PasswordView draws itself. */
	public static boolean isExtended(Context context) {
		return getBoolean(context, "key_extended", false);
	}

	public static boolean isVibrateEnabled(Context context) {
		return getBoolean(context, "key_vibrate", true);
	}

	/** The key letters are the Latin ones, so they are drawn for English only. */
	public static boolean canDrawLetters(Context context) {
		return "en".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/** The strings "0" to count - 1, each once, in a random order. */
	public static String[] createDigits(int count) {
		// A count of 10 gives "0" to "9" in shuffled order, and a count of 0 gives an empty array.
		List<String> digits = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			digits.add(String.valueOf(i));
		}
		Collections.shuffle(digits);
		// The array is sized to count, so toArray fills it rather than allocating another.
		return digits.toArray(new String[count]);
	}

	/** The bitmap scaled to width, its height in proportion. */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
		// Multiplying before dividing keeps the ratio in whole numbers: a 400x300 bitmap scaled to
		// width 200 gets height 300 * 200 / 400 = 150. A bitmap of width 0 throws
		// ArithmeticException.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		// The last argument turns on filtering while scaling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
