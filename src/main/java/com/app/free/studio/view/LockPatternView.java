/*
 * A square 3x3 touch grid that records the cells a finger passes over and reports them to a
 * PatternListener. Touch events feed addCell, which maps a point to a cell and accepts it only
 * near the cell's centre and only once per pattern. An accepted cell goes both into the ordered
 * pattern list and into the chosen flags that onDraw reads. The listener hears onPatternStart at
 * the first accepted cell, onPatternDetected with a copy of the list on lift, and onPatternCleared
 * on cancel.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of cells. A pattern starts on the first cell touched, takes each cell the finger
 * reaches once, and is handed to the listener when the finger lifts.
 */
public class LockPatternView extends View {

	public interface PatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternDetected(List<PatternCell> pattern);
	}

	public static class PatternCell {
		public final int row;
		public final int column;

		public PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	/**
	 * The chosen cells in order. chosen[row * 3 + column] marks the same cells, for quick
	 * duplicate checks and for drawing.
	 */
	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	private final boolean[] chosen = new boolean[9];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean vibrateEnabled;
	private boolean pathVisible;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setVibrateEnabled(boolean vibrateEnabled) {
		this.vibrateEnabled = vibrateEnabled;
	}

	/** The lines between the chosen cells are drawn only when the path is visible. */
	public void setPathVisible(boolean pathVisible) {
		this.pathVisible = pathVisible;
		invalidate();
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		Arrays.fill(chosen, false);
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is square, sized by the smaller of the two offered sizes.
		int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	/** Adds the cell under (x, y) when the point is near its centre and the cell is not chosen yet. */
	private boolean addCell(float x, float y) {
		float cellSize = getWidth() / 3f;
		int column = (int) (x / cellSize);
		int row = (int) (y / cellSize);
		// The x < 0 and y < 0 checks are needed because the int cast truncates toward zero, so x =
		// -10 would otherwise give column 0.
		if (x < 0 || y < 0 || column > 2 || row > 2 || chosen[row * 3 + column]) {
			return false;
		}
		float dx = x - (column + 0.5f) * cellSize;
		float dy = y - (row + 0.5f) * cellSize;
		// The hit area is a circle of radius cellSize / 3 around the cell centre. With width 300,
		// cellSize is 100, and a touch at (140, 60) in cell (0, 1) lies 10 and 10 from the centre
		// (150, 50). That gives 200 against 1111, so the touch counts.
		if (dx * dx + dy * dy > cellSize * cellSize / 9) {
			return false;
		}
		chosen[row * 3 + column] = true;
		pattern.add(new PatternCell(row, column));
		if (vibrateEnabled) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(20);
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch always starts a fresh pattern, and the move code below then tries the
			// cell under the finger.
			clearPattern();
			// fall through: the touch may land on a cell
		case MotionEvent.ACTION_MOVE:
			// Historical points are replayed in order before the current one, so a fast drag still
			// picks up the cells it crossed between events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAndStart(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAndStart(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!pattern.isEmpty()) {
				// A copy is passed so that clearing this view later does not change the list the
				// listener holds. The pattern stays drawn until it is cleared.
				listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!pattern.isEmpty()) {
				clearPattern();
				listener.onPatternCleared();
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private void addCellAndStart(float x, float y) {
		if (addCell(x, y) && pattern.size() == 1) {
			listener.onPatternStart();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellSize = getWidth() / 3f;
		float dot = cellSize / 12;
		int color = displayMode == DisplayMode.Wrong ? 0xFFFF5050 : 0xFF50C8FF;
		paint.setColor(color);
		paint.setStrokeWidth(dot);
		// Lines are drawn before the dots, so the dots cover the line ends.
		for (int i = 1; pathVisible && i < pattern.size(); i++) {
			PatternCell from = pattern.get(i - 1);
			PatternCell to = pattern.get(i);
			canvas.drawLine((from.column + 0.5f) * cellSize, (from.row + 0.5f) * cellSize,
					(to.column + 0.5f) * cellSize, (to.row + 0.5f) * cellSize, paint);
		}
		for (int i = 0; i < 9; i++) {
			paint.setColor(chosen[i] ? color : 0xFFFFFFFF);
			canvas.drawCircle((i % 3 + 0.5f) * cellSize, (i / 3 + 0.5f) * cellSize, chosen[i] ? dot * 2 : dot, paint);
		}
	}
}
