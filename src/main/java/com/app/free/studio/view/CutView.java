/*
 * A round key view that draws itself: a stroked ring, or a translucent filled disc while pressed,
 * and its label centred on the view. The three drawing flags are static and set through configure,
 * so they apply to every key at once. The text size, label and label colour belong to each key.
 * Changes to the pressed state call invalidate, so the fill follows the finger.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.univapps.free.galaxy.locker.applock.R;

/**
 * One round PIN key: a ring, a fill while pressed, and its label in the centre.
 */
public class CutView extends View {

	// The look shared by all keys, set by configure.
	private static boolean drawRing = true;
	private static boolean drawPressed = true;
	private static boolean drawLabel = true;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This is the base text size from resources. setScale multiplies this base rather than the
	 * current size, so repeated calls do not compound.
	 */
	private final float textSize;
	private String label = "";

	public CutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStrokeWidth(getResources().getInteger(R.integer.stroke_width));
		labelPaint.setColor(0xFFFFFFFF);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		textSize = getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size);
		labelPaint.setTextSize(textSize);
	}

	/**
	 * Photo keys of style 1 have no ring, as on the keypad PasswordView draws; the three flags
	 * turn the ring, the pressed fill and the label on or off.
	 */
	public static void configure(boolean photoEnabled, int photoStyle, boolean ring, boolean pressedFill, boolean label) {
		// A photo of style 1 turns the ring off whatever ring says, so configure(true, 1, true,
		// true, false) draws neither the ring nor the label.
		drawRing = ring && !(photoEnabled && photoStyle == 1);
		drawPressed = pressedFill;
		drawLabel = label;
	}

	public void setScale(float scale) {
		labelPaint.setTextSize(textSize * scale);
		invalidate();
	}

	public void setNumberColor(int color) {
		labelPaint.setColor(color);
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Taking off the full stroke width keeps the ring inside the view. A 120x100 key with
		// stroke 4 has its centre at (60, 50) and a radius of 46.
		float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
		// The pressed fill replaces the ring rather than being drawn over it.
		if (drawPressed && isPressed()) {
			ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			ringPaint.setColor(0x55FFFFFF);
			canvas.drawCircle(cx, cy, radius, ringPaint);
		} else if (drawRing) {
			ringPaint.setStyle(Paint.Style.STROKE);
			ringPaint.setColor(0xBBFFFFFF);
			canvas.drawCircle(cx, cy, radius, ringPaint);
		}
		if (drawLabel) {
			Paint.FontMetrics fm = labelPaint.getFontMetrics();
			// ascent is negative, so this puts the baseline below cy by half the glyph height. An
			// ascent of -30 and a descent of 8 give cy + 11, which centres the text vertically.
			canvas.drawText(label, cx, cy - (fm.ascent + fm.descent) / 2, labelPaint);
		}
	}
}
