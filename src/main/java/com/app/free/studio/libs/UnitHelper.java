/*
 * Reads the display metrics on each call.
 */
package com.app.free.studio.libs;

import android.content.Context;

/**
 * The two unit conversions the views call: dp to whole pixels, and pixels to sp.
 */
public class UnitHelper {

	public static int dpToPx(Context context, float dp) {
		// Rounds to the nearest pixel: 1.3 dp at density 2 is 2.6, which gives 3.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
