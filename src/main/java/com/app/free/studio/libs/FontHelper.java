/*
 * Loads a Typeface from the file path stored under a preference key and sets it on a TextView or a
 * Paint. Both public methods go through loadFont. It yields null for a path that names no regular
 * file, or for a file Typeface cannot read, and the callers then leave the current typeface as it
 * is.
 */
package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockPrefs;

import java.io.File;

/**
 * Applies the font whose file path a preference holds. With no font set, or one that does not
 * load, the view or paint keeps its typeface.
 */
public class FontHelper {

	private static Typeface loadFont(Context context, String fontKey) {
		String path = LockPrefs.getString(context, fontKey, "");
		// Checking the file first skips the load attempt for any path that names no regular file.
		if (!new File(path).isFile()) {
			return null;
		}
		try {
			return Typeface.createFromFile(path);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Shows the view's own text as HTML, in the font of fontKey. */
	public static void htmlLabelView(Context context, String fontKey, TextView view, boolean bold) {
		// The text is parsed as HTML even when no font loads, so "<b>Cancel</b>" still becomes
		// "Cancel".
		view.setText(Html.fromHtml(view.getText().toString()));
		Typeface font = loadFont(context, fontKey);
		if (font != null) {
			view.setTypeface(font, bold ? Typeface.BOLD : Typeface.NORMAL);
		}
	}

	/** Sets the paint's anti-aliasing, and the font of fontKey on it. */
	public static void applyFont(Context context, String fontKey, Paint paint, boolean antiAlias, boolean bold) {
		paint.setAntiAlias(antiAlias);
		Typeface font = loadFont(context, fontKey);
		if (font != null) {
			paint.setTypeface(Typeface.create(font, bold ? Typeface.BOLD : Typeface.NORMAL));
		}
	}
}
