/*
 * Compares an entered pattern with the one saved under key_pattern, both written as the cell
 * indices row * 3 + column. The saved string is static and loaded by the constructor, so a
 * PatternHelper must be built before checkPattern is called.
 */
package com.app.free.studio.view;

import android.content.Context;

import com.app.free.studio.lockscreen.LockPrefs;

import java.util.List;

/**
 * Holds the saved pattern (key_pattern: the cell indices row * 3 + column, in order) that
 * checkPattern compares with.
 */
public class PatternHelper {

	private static String savedPattern = "";

	public PatternHelper(Context context) {
		savedPattern = LockPrefs.getString(context, "key_pattern", "");
	}

	public static boolean checkPattern(List<LockPatternView.PatternCell> cells) {
		StringBuilder pattern = new StringBuilder();
		for (LockPatternView.PatternCell cell : cells) {
			pattern.append(cell.row * 3 + cell.column);
		}
		return pattern.toString().equals(savedPattern);
	}
}
