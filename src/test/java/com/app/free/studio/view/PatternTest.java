/*
 * Robolectric tests of the pattern lock with key_pattern "0148", the cells 0, 1, 4 and 8. The
 * tests drive the pattern view through touches sent to password_view, which contains it.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.app.free.studio.lockscreen.LockScreen;
import com.univapps.free.galaxy.locker.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	private static Activity start(boolean pathInvisible) {
		// key_pattern_insivible set to true hides the path, and the tests pass that value as
		// pathInvisible.
		return LockScreen.start(e -> e.putInt("key_lock_type", 2).putString("key_pattern", "0148")
				.putBoolean("key_pattern_insivible", pathInvisible));
	}

	/** Touches down on the first cell (row * 3 + column) and moves through the others, as a finger does. */
	private static void drag(Activity activity, int... cells) {
		View passwordView = activity.findViewById(R.id.password_view);
		View patternView = activity.findViewById(R.id.lock_pattern_view);
		int[] outer = new int[2];
		int[] inner = new int[2];
		passwordView.getLocationInWindow(outer);
		// Touches go to password_view, so each cell centre is moved from the pattern view's
		// coordinates into password_view's by the difference between their window positions. Cell
		// 4 is column 1, row 1, at 1.5 cellSize on each axis inside the pattern view.
		patternView.getLocationInWindow(inner);
		float cellSize = patternView.getWidth() / 3f;
		for (int i = 0; i < cells.length; i++) {
			LockScreen.touch(passwordView, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					inner[0] - outer[0] + (cells[i] % 3 + 0.5f) * cellSize,
					inner[1] - outer[1] + (cells[i] / 3 + 0.5f) * cellSize);
		}
	}

	private static void lift(Activity activity) {
		// The lift position does not matter; only the pattern gathered so far is reported.
		LockScreen.touch(activity.findViewById(R.id.password_view), MotionEvent.ACTION_UP, 0, 0);
	}

	private static ShadowCanvas draw(Activity activity) {
		return LockScreen.draw(activity.findViewById(R.id.lock_pattern_view));
	}

	@Test
	public void rightPatternUnlocksAfter200ms() {
		Activity activity = start(true);
		// a cell reached again is not added again
		drag(activity, 0, 1, 4, 1, 8);
		lift(activity);
		// One millisecond short of 200 ms the Activity is still open, and the next millisecond
		// unlocks it.
		LockScreen.idle(199);
		assertFalse(activity.isFinishing());
		LockScreen.idle(1);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));
	}

	@Test
	public void wrongPatternIsShownWrongThenClearedAndTheNextTouchHidesTheText() {
		Activity activity = start(true);
		View wrongText = activity.findViewById(R.id.pattern_wrong_text);
		drag(activity, 0, 4, 8);
		// cell 8 is drawn last, so its paint holds the chosen cells' colour
		int chosenColor = draw(activity).getDrawnCircle(8).paint.getColor();
		lift(activity);
		assertEquals(View.VISIBLE, wrongText.getVisibility());
		// After a wrong lift the display mode changes, so the chosen cells take another colour.
		assertNotEquals(chosenColor, draw(activity).getDrawnCircle(8).paint.getColor());

		LockScreen.idle(2000);
		ShadowCanvas cleared = draw(activity);
		for (int i = 1; i < 9; i++) {
			// After 2 seconds the grid is cleared: every dot has the radius of cell 0, so none is
			// marked as chosen.
			assertEquals(cleared.getDrawnCircle(0).radius, cleared.getDrawnCircle(i).radius, 0);
		}
		assertFalse(activity.isFinishing());
		drag(activity, 3);
		// Touching again hides the wrong-pattern text but keeps its space, so it becomes INVISIBLE
		// rather than GONE.
		assertEquals(View.INVISIBLE, wrongText.getVisibility());
	}

	@Test
	public void cancelClosesWithoutUnlocking() {
		Activity activity = start(true);
		LockScreen.click(activity, R.id.pattern_cancel);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, LockScreen.result(activity));
	}

	@Test
	public void pathIsDrawnOnlyWhenTheInvisiblePatternIsOff() {
		Activity hidden = start(true);
		drag(hidden, 0, 1, 2);
		// Three cells give two lines when the path is shown and none when it is hidden.
		assertEquals(0, draw(hidden).getLinePaintHistoryCount());

		Activity shown = start(false);
		drag(shown, 0, 1, 2);
		assertEquals(2, draw(shown).getLinePaintHistoryCount());
	}
}
