package android.support.v4.app;

import android.content.Context;

/**
 * Stand-in for the support library's class b, which no served library holds: the two unit
 * conversions the views call. b.a turns dp into whole pixels, b.b turns pixels into sp.
 */
public class b {

	public static int a(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float b(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
