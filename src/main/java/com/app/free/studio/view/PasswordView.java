/*
 * Implements the lock screen unlock widget in one of two modes, chosen at inflation from the
 * stored lock type: a PIN keypad or a pattern grid. onFinishInflate reads preferences to pick the
 * mode and size the progress dots. It then either wires ten keypad button views or prepares paints
 * for a self-drawn photo keypad, whose rings are painted into an offscreen bitmap in onSizeChanged
 * and whose digits are drawn in dispatchDraw. Key presses arrive from onClick or from hit-testing
 * in onTouchEvent; each one appends to the input buffer and lights a dot, and once every dot is
 * lit the code either posts a delayed unlock or starts a shake whose end clears the entry. The
 * lock manager must be set before an unlock or emergency call can run, and the unlockRequested and
 * resetRequested flags decide which manager calls the unlock runnable makes.
 */
package com.app.free.studio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.free.studio.customer.LockContainer;
import com.app.free.studio.customer.LockContainerListener;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.FontHelper;
import com.app.free.studio.libs.UnitHelper;
import com.app.free.studio.lockscreen.LockPrefs;
import com.univapps.free.galaxy.locker.applock.R;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the keypad and cancel controls, as the listener of the shake
 * animation (whose end resets the entry), and as the pattern view's listener.
 */
public class PasswordView extends LinearLayout implements
		View.OnClickListener, Animation.AnimationListener, LockPatternView.PatternListener {
	/**
	 * Filled once in onFinishInflate in stepIds order, so the dot at index enteredCount-1 belongs
	 * to the most recently entered key.
	 */
	private List<ImageView> stepViews = new ArrayList<ImageView>();
	/**
	 * A stored password of exactly 4 characters selects these four dots; any other length selects
	 * the six below.
	 */
	private static final int[] fourStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4 };
	private static final int[] sixStepIds = { R.id.pin_step_1, R.id.pin_step_2, R.id.pin_step_3, R.id.pin_step_4,
			R.id.pin_step_5, R.id.pin_step_6 };
	private final int[] buttonIds = new int[] {
			R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
			R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };
	
	private LinearLayout stepGroup;
	private TextView cancelButton;
	/**
	 * Characters entered so far; it grows and shrinks together with enteredCount and is compared
	 * with password as a whole once it holds stepIds.length characters.
	 */
	private StringBuffer input = new StringBuffer();
	private String password;
	private int[] stepIds;
	private Animation shakeAnimation;
	private Vibrator vibrator;
	/**
	 * Label for each keypad position, indexed by the digit that position has on a standard keypad.
	 * In number mode the labels come from LockPrefs.createDigits; otherwise they are "0" to "9" in
	 * order. Hit-testing, drawing and the photo cache all go through these labels.
	 */
	private String[] digits;
	/**
	 * Counts accepted keys; it stops at stepIds.length, and onAnimationEnd resets it to 0 after a
	 * wrong entry.
	 */
	private int enteredCount;

	private LockManagerView lockManager;
	/**
	 * Read by unlockRunnable; when set, startUnlock(null) runs before unlock().
	 */
	private boolean unlockRequested;
	/**
	 * Read by unlockRunnable only when unlockRequested is false; when set, the manager is reset
	 * instead of unlocked.
	 */
	private boolean resetRequested;
	
	private LockPatternView patternView;
	private PatternHelper patternHelper;
	private boolean numberMode;
	private Context context;

	// Photo keypad drawing
	private Paint strokePaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint numberPaint = new Paint();
	private Paint letterPaint = new Paint();
	private Paint bitmapPaint = new Paint();
	/**
	 * Keyed by digit label rather than by position. A key with a cached photo is drawn as a bitmap
	 * and has its press shown through bitmap alpha instead of a painted disc.
	 */
	private HashMap<String, Bitmap> photoCache = new HashMap<String, Bitmap>();
	private int ringColor = 0x55FFFFFF;
	/**
	 * Fill color of a pressed ring on keys without a photo; onFinishInflate may replace it from
	 * the photo color preference.
	 */
	private int pressedColor = ringColor;
	private boolean touching = false;
	/**
	 * Label under the current touch in the photo layout; it is set on ACTION_DOWN and cleared
	 * after the key is handled on ACTION_UP.
	 */
	private String pressedDigit = null;
	private int strokeWidth = 3;
	
	/**
	 * Center of the last pressed key, so ACTION_UP can repaint the same circle that ACTION_DOWN
	 * filled.
	 */
	private int[] lastPoint = new int[2];
	/**
	 * DST_OUT erases destination pixels wherever the source is drawn, which punches transparent
	 * areas into backBitmap.
	 */
	private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	
	/**
	 * Static, so the split list is built once and shared by every instance; entry i-2 is drawn
	 * under digit i for digits 2 to 9.
	 */
	private static String[] letters = null;
	/**
	 * Stays 0 unless letters are drawn; then it raises digits 2 to 9 to make room for the letter
	 * line.
	 */
	private float numberOffset;
	private int numberLineHeight;
	private int letterLineHeight;
	private float letterGap;
	private float letterBaseline;
	private boolean drawLetters;
	/**
	 * Keypad scale from preferences; loadPhotos also uses it to shrink the photos.
	 */
	private float pinScale;
	
	private boolean isExtended;
	private boolean usePhotoLayout;
	private boolean blurEffect;
	private boolean grayPhotos;

	/**
	 * Only keeps the context; all setup waits for onFinishInflate, when the child views exist.
	 */
	public PasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The default -1 is 0xFFFFFFFF, opaque white, used when no color is stored.
		final int patternKeypadColor = LockPrefs.getInt(context, "key_pin_pattern_color", -1);
		TextView enterPasscode = (TextView) findViewById(R.id.enter_passcode);
		// Lock type 1 builds the PIN keypad; every other value builds the pattern grid.
		if (LockPrefs.getLockType(context) == 1) {
			
			numberMode = LockPrefs.getBoolean(context, "key_number", false);
			if (numberMode) {
				digits = LockPrefs.createDigits(10);
			} else {
				digits = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
			}
			
			stepGroup = (LinearLayout) findViewById(R.id.pin_step_group);
			cancelButton = (TextView) findViewById(R.id.cancel);
			cancelButton.setOnClickListener(this);
			cancelButton.setTextColor(patternKeypadColor);
			enterPasscode.setTextColor(patternKeypadColor);
			FontHelper.htmlLabelView(context, "key_pin_pattern_font", cancelButton, false);
			FontHelper.htmlLabelView(context, "key_pin_pattern_font", enterPasscode, false);
			
			final float scale = LockPrefs.getFloat(context, "key_pin_size", 1.0F);
			pinScale = scale;
			// Build.VERSION.SDK is a string, so it is parsed before comparison; setScaleX and
			// setScaleY need API 11.
			boolean api11 = Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB;

			password = LockPrefs.getString(context, "key_password", "");
			
			if (password.length() == 4) {
				stepIds = fourStepIds;
			} else {
				stepIds = sixStepIds;
			}
			final int setupSize = getResources().getDimensionPixelSize(R.dimen.pin_setup_size);
			
			for (int i=0; i<stepIds.length; i++) {
				ImageView image = (ImageView) findViewById(stepIds[i]);
				// Six dots are resized through layout params from pin_setup_size. Four dots use
				// view scaling on API 11 and up, otherwise a 15 dp square times scale.
				if (password.length() == 6) {
					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.height = (int) (setupSize * scale);
					params.width = (int) (setupSize * scale);
					image.setLayoutParams(params);
				} else {
					if (api11) {
						image.setScaleX(scale);
						image.setScaleY(scale);
					} else {
						ViewGroup.LayoutParams params = image.getLayoutParams();
						params.width = (int) (UnitHelper.dpToPx(context, 15.0F) * scale);
						params.height = params.width;
					}
				}
				
				image.setVisibility(View.VISIBLE);
				stepViews.add(image);
			}
			
			// Unlike the labels above, digit color and size are read only in PIN mode.
			final int numberColor = LockPrefs.getInt(context, "key_pin_num_color", -1);
			final int scaledButtonSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) * scale);
			final float scaledPasscodeTextSize = context.getResources().getDimensionPixelSize(R.dimen.pin_passcode_text_size) * scale;
			
			isExtended = LockPrefs.isExtended(context);
			// The self-drawn photo keypad is used only in extended mode; otherwise the CutView
			// buttons from the layout are shown.
			usePhotoLayout = isExtended;
			blurEffect = LockPrefs.getBoolean(context, "key_blur_effect", true);
			
			// Init Keypad
			if (!usePhotoLayout) {
				// The photo flag and the style are passed straight from preferences; the style
				// defaults to 2 here but to 0 in the photo branch below.
				CutView.configure(LockPrefs.getBoolean(context, "key_enable_pin_photo", true), 
						LockPrefs.getInt(context, "key_default", 2), true, true, true);
				findViewById(R.id.password_group).setVisibility(View.VISIBLE);

				// Init buttons
				for (int i=0; i<10; i++) {
					CutView button = (CutView) findViewById(buttonIds[i]);
					ViewGroup.LayoutParams params = button.getLayoutParams();
					params.height = scaledButtonSize;
					params.width = scaledButtonSize;
	
					button.setScale(scale);
					button.setOnClickListener(this);
					button.setNumberColor(numberColor);
					if (numberMode) {
						button.setLabel(digits[i]);
					} else {
						button.setLabel("" + i);
					}
				}
			} else {
				final int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size);
				int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
				strokeWidth = getResources().getInteger(R.integer.stroke_width);

				if (LockPrefs.getBoolean(context, "key_enable_pin_photo", true)) {
					// Photos are squared to the button size minus one stroke width, then scaled by
					// pinScale inside loadPhotos.
					loadPhotos(buttonSize-strokeWidth);
					int lockPhotoStyle = LockPrefs.getInt(context, "key_default", 0);
					if (lockPhotoStyle >= 2) {
						ringColor = LockPrefs.getInt(context, "key_photo_color", 0xAAFFFFFF);
						// The mask is a bitwise AND, not a cap: 0xFFFF0000 becomes 0xAAFF0000.
						pressedColor = ringColor & 0xaaffffff;
					}
					// Style 1 marks gray photos; drawRing then paints neither a hole nor a ring
					// for keys that have a photo.
					grayPhotos = lockPhotoStyle == 1;
				}
				
				// With a 160 px button, 40 px padding and scale 1.0, circleRadius is 80 and pitch
				// is 200, the distance between neighbouring key centers.
				circleRadius = (int) (buttonSize / 2 * scale);
				pitch = circleRadius * 2 + (int) (leftRightPadding * scale);
				strokeInset = UnitHelper.dpToPx(context, 2.0F);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stepGroup.getLayoutParams();
				// At scale 1 the offset is 0 and the margin stays unchanged. With padding 40,
				// button 160 and scale 0.8, the offset is (40 + 240) * 0.2 = 56, so a 100 px
				// margin becomes 80 - 56 = 24.
				double baseOffset = (leftRightPadding + 1.5 * buttonSize) * (1.0F - scale);
				lp.bottomMargin = (int) (lp.bottomMargin * scale  - baseOffset);
				stepGroup.setLayoutParams(lp);
				
				/**
				 * Keypaint
				 */
				strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setStrokeWidth(strokeWidth);
				strokePaint.setAntiAlias(true);
				// Without blur, the ring color is a fixed translucent white regardless of the
				// photo color preference.
				ringColor = (blurEffect) ? ringColor : 0xBBFFFFFF;
				
				circlePaint.setColor(ringColor);
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(strokeWidth);
				circlePaint.setAntiAlias(true);
				
				numberPaint.setAntiAlias(true);
				numberPaint.setSubpixelText(true);
				numberPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				numberPaint.setTextAlign(Paint.Align.CENTER);
				numberPaint.setColor(numberColor);
				numberPaint.setTextSize(scaledPasscodeTextSize);
				FontHelper.applyFont(context, "key_pin_num_font", numberPaint, true, false);

				Paint.FontMetrics fm = numberPaint.getFontMetrics();
				// The cast applies before the division, so this is the integer quarter of the line
				// height; dispatchDraw adds it to each center to lower the baseline.
				numberLineHeight = (int) Math.ceil(fm.bottom - fm.top) / 4;
				
				
				boolean drawLett = LockPrefs.canDrawLetters(context) && LockPrefs.getBoolean(context, "key_draw_let", true);
				// Letters need both the capability check and the preference, and they are only
				// ever drawn in the photo layout.
				if (isExtended && drawLett) {
				
					if (letters == null) {
						letters = Native.getIntLet().split(",");
					}
					
					drawLetters = true;
					letterPaint.setAntiAlias(true);
					letterPaint.setSubpixelText(true);
					letterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
					letterPaint.setTextAlign(Paint.Align.CENTER);
					letterPaint.setColor(numberColor);
					float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
					// 11 sp converted to whole pixels with rounding, then scaled as a float.
					letterPaint.setTextSize((int) (11*scaledDensity + 0.5f)*scale);
					FontHelper.applyFont(context, "key_pin_num_font", letterPaint, true, true);


					Paint.FontMetrics letterMetrics = letterPaint.getFontMetrics();
					letterGap = UnitHelper.dpToPx(context, 10.0F) * scale;
					letterLineHeight = (int) Math.ceil(letterMetrics.bottom - letterMetrics.top)/4;
					numberOffset = UnitHelper.dpToPx(context, 5.0F) * scale;
					// Places the letter baseline two letter quarter-lines plus a 10 dp gap below
					// the digit baseline.
					letterBaseline = letterLineHeight * 2 + letterGap;
					
					bitmapPaint.setAntiAlias(true);
					bitmapPaint.setSubpixelText(true);
					bitmapPaint.setTextAlign(Paint.Align.CENTER);
				}
			}
			
			// Check if vibrator is required
			if (LockPrefs.isVibrateEnabled(context)) {
				// Left null when vibration is off; shakeAndVibrate checks for that.
				vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			}

			// Converts the current pixel size back to sp so the scale applies on top of the size
			// set in the layout.
			enterPasscode.setTextSize(TypedValue.COMPLEX_UNIT_SP, UnitHelper.pxToSp(context, enterPasscode.getTextSize()) * scale);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, UnitHelper.pxToSp(context, cancelButton.getTextSize()) * scale);
			
			// Hide the pattern view in PIN mode
			findViewById(R.id.lock_pattern_view).setVisibility(View.GONE);

			// Add Emergency Call button
			try {
				// The emergency button appears only in extended mode, on devices with telephony,
				// and when the preference is on; any failure here only logs.
				if (isExtended && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && LockPrefs.getBoolean(context, "key_eme", false)) {
					TextView emergencyButton = (TextView) findViewById(R.id.eme);
					emergencyButton.setVisibility(View.VISIBLE);
					emergencyButton.setTextColor(patternKeypadColor);
					FontHelper.htmlLabelView(context, "key_pin_pattern_font", emergencyButton, false);
					emergencyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, UnitHelper.pxToSp(context, emergencyButton.getTextSize()) * scale);
					emergencyButton.setOnClickListener(new View.OnClickListener() {
																												
						@Override
						public void onClick(View v) {
							// Needs setLockManager to have been called before the tap.
							lockManager.emergencyCall(true);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		else {
			// Pattern mode shows the pattern layout and hides the PIN keypad; patternView is
			// non-null only in this mode, and the touch methods branch on that.
			findViewById(R.id.lock_pattern_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.pattern_cancel).setOnClickListener(this);
			
			patternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
			try {
				if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
		            // A hardware layer for the grid; failures are only logged.
		            patternView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			findViewById(R.id.pin_keypad).setVisibility(View.GONE);
			patternView.setOnPatternListener(this);
			patternView.setVibrateEnabled(LockPrefs.isVibrateEnabled(context));
			patternHelper = new PatternHelper(context);
			patternView.clearPattern();
			patternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			// The path is drawn only when the preference is explicitly false, because the default
			// of true keeps it hidden.
			if (!LockPrefs.getBoolean(context, "key_pattern_insivible", true)) {
				patternView.setPathVisible(true);
			}
			

			((TextView) findViewById(R.id.pattern_cancel)).setTextColor(patternKeypadColor);
			((TextView) findViewById(R.id.pattern_wrong_text)).setTextColor(patternKeypadColor);
			
			FontHelper.htmlLabelView(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_cancel), false);
			FontHelper.htmlLabelView(context, "key_pin_pattern_font", (TextView) findViewById(R.id.pattern_wrong_text), false);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (patternView != null) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					findViewById(R.id.pattern_wrong_text).setVisibility(
							View.INVISIBLE);
					getParent().requestDisallowInterceptTouchEvent(true);
					patternView.removeCallbacks(wrongRunnable);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Always defers to the superclass, so children still receive the events.
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (patternView != null) {
				return patternView.onTouchEvent(ev);
			}
			else {
				final float x = ev.getX();
				final float y = ev.getY();
				// Bounding box of all keys. With centerX 540, centerY 960, pitch 200 and radius
				// 80, it spans x 260 to 820 and y 680 to 1440, with key 0 alone on the fourth row.
				final int left = centerX - pitch - circleRadius;
				final int right = centerX + pitch + circleRadius;
				final int top = centerY - pitch - circleRadius;
				final int bottom = centerY + pitch * 2 + circleRadius;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (x > left && x < right) {
						if (y > top && y < bottom) {

							// Middle column, x 460 to 620 in the example. A y up to centerY -
							// pitch + radius (840) is key 2, and a y at least centerY + 2 * pitch
							// - radius (1280) is key 0.
							if (x >= centerX - circleRadius && x <= centerX + circleRadius) {
								// 2, 5, 8, 0
								if (y <= centerY - pitch + circleRadius) {
									pressedDigit = digits[2];
								}
								else if (y >= centerY + pitch * 2 - circleRadius) {
									pressedDigit = digits[0];
								}
								else if (y >= centerY - circleRadius && y <= centerY + circleRadius) {
									pressedDigit = digits[5];
								}
								else if (y >= centerY + pitch - circleRadius && y <= centerY + pitch + circleRadius) {
									pressedDigit = digits[8];
								}
							}
							else if (x <= left + circleRadius*2 || x >= right - circleRadius*2) {
								boolean left_side = x <= left + circleRadius*2;

								// 1, 3, 4, 6, 7, 9
								if (y <= top + circleRadius*2) {
									pressedDigit = (left_side) ? digits[1] : digits[3];
								}
								else if (y >= centerY + pitch - circleRadius && y <= centerY + pitch + circleRadius) {
									pressedDigit = (left_side) ? digits[7] : digits[9];
								}
								else if (y >= centerY - pitch && y <= centerY + pitch) {
									pressedDigit = (left_side) ? digits[4] : digits[6];
								}
								
							}

							// A touch between circles leaves pressedDigit null, and the event
							// falls through to the superclass.
							if (pressedDigit != null) {
								touching = true;
								
								// Keys with a photo get no disc; drawDigit shows the press by
								// drawing the photo at half alpha.
								if (!photoCache.containsKey(pressedDigit)) {
									String digit = pressedDigit;
									int index = Integer.valueOf(digit);
									// With custom digits the position in the keypad is used
									if (numberMode) {
										for (int i=0; i<digits.length; i++) {
											if (digit.equals(digits[i])) {
												index = i;
												break;
											}
										}
									}
									
									// Same center table as onSizeChanged and dispatchDraw: row
									// -pitch holds 1 to 3, row 0 holds 4 to 6, row +pitch holds 7
									// to 9, and 0 sits at +2 * pitch.
									switch (index) {
									case 0:
										lastPoint[0] = centerX;
										lastPoint[1] = centerY + pitch * 2;
										break;
									case 1:
										lastPoint[0] = centerX - pitch;
										lastPoint[1] = centerY - pitch;
										break;
									case 2:
										lastPoint[0] = centerX;
										lastPoint[1] = centerY - pitch;
										break;
									case 3:
										lastPoint[0] = centerX + pitch;
										lastPoint[1] = centerY - pitch;
										break;
									case 4:
										lastPoint[0] = centerX - pitch;
										lastPoint[1] = centerY;
										break;
									case 5:
										lastPoint[0] = centerX;
										lastPoint[1] = centerY;
										break;
									case 6:
										lastPoint[0] = centerX + pitch;
										lastPoint[1] = centerY;
										break;
									case 7:
										lastPoint[0] = centerX - pitch;
										lastPoint[1] = centerY + pitch;
										break;
									case 8:
										lastPoint[0] = centerX;
										lastPoint[1] = centerY + pitch;
										break;
									case 9:
										lastPoint[0] = centerX + pitch;
										lastPoint[1] = centerY + pitch;
										break;
									}
									
									// With blur, the disc is first erased so the pressed color is
									// not layered over the existing pixels.
									if (blurEffect) {
										strokePaint.setXfermode(clearMode);
										strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
										backCanvas.drawCircle(lastPoint[0], lastPoint[1], circleRadius, strokePaint);
										strokePaint.setXfermode(null);
									}

									// This leaves circlePaint in fill style with the pressed
									// color; ACTION_UP switches it back.
									circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
									circlePaint.setColor(pressedColor);
									backCanvas.drawCircle(lastPoint[0], lastPoint[1], circleRadius, circlePaint);
								}
								
								invalidate();
								return true;
							}
						}
					}

					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (touching) {
						touching = false;
						
						// Restores the circle that ACTION_DOWN filled, in the same order
						// onSizeChanged uses: an opaque black patch, then with blur an erased
						// outline, then the ring.
						if (pressedDigit == null
								|| !photoCache.containsKey(pressedDigit)) {
							strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
							strokePaint.setColor(0xFF000000);
							int selectionStrokeRadius = circleRadius + strokeInset;
							// The square covers the circle plus strokeInset on each side, so
							// anti-aliased edges of the filled disc are also painted over.
							backCanvas.drawCircle(lastPoint[0], lastPoint[1], circleRadius, strokePaint);
							clipRect.left = lastPoint[0] - selectionStrokeRadius;
							clipRect.top = lastPoint[1] - selectionStrokeRadius;
							clipRect.right = lastPoint[0] + selectionStrokeRadius;
							clipRect.bottom = lastPoint[1] + selectionStrokeRadius;
							backCanvas.drawRect(clipRect, strokePaint);

							if (blurEffect) {
								strokePaint.setStyle(Paint.Style.STROKE);
								strokePaint.setXfermode(clearMode);
								backCanvas.drawCircle(lastPoint[0], lastPoint[1], circleRadius, strokePaint);
								strokePaint.setXfermode(null);
							}

							circlePaint.setStyle(Paint.Style.STROKE);
							circlePaint.setColor(ringColor);
							backCanvas.drawCircle(lastPoint[0], lastPoint[1], circleRadius, circlePaint);
						}
						
						String key = String.valueOf(pressedDigit);
						
						// Keys beyond the dot count are ignored, but each later key re-runs the
						// comparison below.
						if (enteredCount < stepIds.length) {
							cancelButton.setText(R.string.btn_delete_text);
							input.append(key);
							enteredCount++;
						}
						// Unlock when enough characters are entered and password matches
						if (enteredCount >= stepIds.length) {
							if (!input.toString().equals(password)) {
								shakeAndVibrate();
							}
							else {
								removeCallbacks(unlockRunnable);
								postDelayed(unlockRunnable, 200);
							}
						}
						// Lights the dot for the newest key, or re-lights the last dot when the
						// entry was already full.
						if (enteredCount > 0) {
							stepViews.get(enteredCount-1).setImageResource(R.drawable.pin_step_on);
						}
						
						invalidate();
						pressedDigit = null;
						
						return true;
					}
					break;
				}
				// ACTION_MOVE, and an ACTION_UP without a pressed key, reach the superclass
				// unchanged.
				return super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// With no keys entered, the button closes the container with code 1; otherwise it
			// deletes the last key.
			if (enteredCount == 0) {
				ViewParent parent = getParent();
				if (parent instanceof LockContainer) {
					((LockContainer) parent).close(1);
				}
				else if (parent instanceof LockContainerListener) {
					((LockContainerListener) parent).close(1);
				}
				return;
			}
			// Removes the last character and turns off its dot; the label returns to cancel when
			// the entry becomes empty.
			input.deleteCharAt(input.length()-1);
			stepViews.get(enteredCount-1).setImageResource(R.drawable.pin_step_off);
			enteredCount--;
			if (enteredCount == 0) {
				cancelButton.setText(R.string.cancel);
			}
			break;

		case R.id.pattern_cancel:
			ViewParent parent = getParent();
			if (parent instanceof LockContainer) {
				((LockContainer) parent).close(1);
			}
			else if (parent instanceof LockContainerListener) {
				((LockContainerListener) parent).close(1);
			}
			break;
			
		default:
			// Same entry and comparison steps as the photo layout's ACTION_UP, with the key taken
			// from the button's label.
			if (enteredCount < stepIds.length) {
				cancelButton.setText(R.string.btn_delete_text);
				
				// A non-CutView click still counts as an entered key even though nothing is
				// appended.
				if (v instanceof CutView) {
					CutView button = (CutView) v;
					input.append(button.getLabel());
				}
				
				enteredCount++;
			}
			// Unlock when enough characters are entered and password matches
			if (enteredCount >= stepIds.length) {
				if (!input.toString().equals(password)) {
					shakeAndVibrate();
				}
				else {
					removeCallbacks(unlockRunnable);
					postDelayed(unlockRunnable, 200);
				}
			}
			if (enteredCount > 0) {
				stepViews.get(enteredCount-1).setImageResource(R.drawable.pin_step_on);
			}
			break;
		}
	}

	/**
	 * Posted 200 ms after a match. Only the reset branch returns, so with unlockRequested set,
	 * startUnlock(null) runs and then unlock() runs as well.
	 */
	private Runnable unlockRunnable = new Runnable() {
		@Override
		public void run() {
			if (unlockRequested) {
				lockManager.startUnlock(null);						
			}
			else if (resetRequested) {
				lockManager.reset();
				return;
			}
			lockManager.unlock();
		}
	};

	/**
	 * Posted 2 s after a wrong pattern; onInterceptTouchEvent removes it when a new touch starts.
	 */
	private Runnable wrongRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		};
	};
	
	/**
	 * Photos come from per-position paths in the preferences. Empty paths or files that fail to
	 * decode are skipped. Each photo is squared to buttonSize, then scaled by pinScale, and cached
	 * under the digit drawn at its position, so it stays on that position when the digits are
	 * shuffled.
	 */
	private void loadPhotos(int buttonSize) {
		for (int i = 0; i < 10; i++) {
			Bitmap bmp;
			try {
				String path = LockPrefs.getString(context, "key_photo_index" + i, "");
				if (path.equals("")) {
					continue;
				}
	
				BitmapFactory.Options options = new BitmapFactory.Options();
				FileInputStream fis = new FileInputStream(path);
				bmp = BitmapFactory.decodeStream(fis, null, options);
				fis.close();
				if (bmp == null) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
	
			if (bmp.getWidth() != buttonSize || bmp.getHeight() != buttonSize) {
				bmp = Bitmap.createScaledBitmap(bmp, buttonSize, buttonSize, true);
			}
	
			Bitmap scaled = LockPrefs.scaleBitmap(bmp, (int) (bmp.getWidth() * pinScale));
			photoCache.put(digits[i], scaled);
		}
	}


	public final void setUnlockRequested(boolean unlockRequested) {
		this.unlockRequested = unlockRequested;
	}
	
	public final void setResetRequested(boolean resetRequested) {
		this.resetRequested = resetRequested;
	}
	
	/**
	 * The animation is created on first use. Later mismatches restart it only after it has ended,
	 * so repeated wrong keys during a shake only vibrate.
	 */
	private void shakeAndVibrate() {
        if (shakeAnimation == null) {
	        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.erro_shake_x);
			shakeAnimation.setAnimationListener(this);
			stepGroup.startAnimation(shakeAnimation);
        }
        else if (shakeAnimation.hasEnded()) {
			stepGroup.startAnimation(shakeAnimation);
        }
		
        // Vibrates for 500 ms when vibration was enabled at inflation.
        if (vibrator != null) {
    		vibrator.vibrate(500);
        }
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		enteredCount = 0;
		input.delete(0, input.length());
		for (ImageView image: stepViews) {
			image.setImageResource(R.drawable.pin_step_off);
		}
		cancelButton.setText(R.string.btn_cancel_text);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	/**
	 * Must be called before any unlock, reset or emergency call, since those calls go through the
	 * lock manager.
	 */
	public final void setLockManager(LockManagerView lockManager) {
		this.lockManager = lockManager;
	}
	
	@Override
	public final void onPatternStart() {}

	@Override
	public final void onPatternCleared() {}

	@Override
	public final void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
		if (pattern == null) {
			return;
		}
		
		if (PatternHelper.checkPattern(pattern)) {
			removeCallbacks(unlockRunnable);
			postDelayed(unlockRunnable, 200);
		}
		else {
			findViewById(R.id.pattern_wrong_text).setVisibility(View.VISIBLE);
			
			patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			patternView.removeCallbacks(wrongRunnable);
			patternView.postDelayed(wrongRunnable, 2000);
		}
	}

	// Photo keypad geometry
	private int centerX, centerY, circleRadius = 115, strokeInset, buttonGap = 60, pitch = circleRadius * 2 + buttonGap;
	/**
	 * Offscreen layer holding the opaque background, holes and rings; touches repaint single
	 * circles in it, and dispatchDraw copies it to the screen.
	 */
	private Canvas backCanvas;
	private Bitmap backBitmap;
	private Rect clipRect = new Rect();
	
	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		if (w <= 0 || h <= 0 || !usePhotoLayout) {
			return;
		}

		if (backBitmap != null) {
			return;
		}
		
		backBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		backBitmap.eraseColor(0x00000000);
		backCanvas = new Canvas(backBitmap); 

		centerX = getWidth()/2;
		centerY = getHeight()/2;
		
		// Fill relevant areas with background color
		strokePaint.setXfermode(clearMode);
		backCanvas.drawPaint(strokePaint);
		backCanvas.drawColor(0xFF000000);
		
		// With blur, DST_OUT punches the key areas transparent: full discs for keys with photos
		// and ring outlines for the others.
		if (blurEffect) {
			drawRing(centerX, centerY + pitch * 2, circleRadius, strokePaint, 0);
			drawRing(centerX - pitch, centerY - pitch, circleRadius, strokePaint, 1);
			drawRing(centerX, centerY - pitch, circleRadius, strokePaint, 2);
			drawRing(centerX + pitch, centerY - pitch, circleRadius, strokePaint, 3);
			drawRing(centerX - pitch, centerY, circleRadius, strokePaint, 4);
			drawRing(centerX, centerY, circleRadius, strokePaint, 5);
			drawRing(centerX + pitch, centerY, circleRadius, strokePaint, 6);
			drawRing(centerX - pitch, centerY + pitch, circleRadius, strokePaint, 7);
			drawRing(centerX, centerY + pitch, circleRadius, strokePaint, 8);
			drawRing(centerX + pitch, centerY + pitch, circleRadius, strokePaint, 9);
		}
        strokePaint.setXfermode(null);

        // Paints rings in ringColor over the same areas, filled for photo keys and stroked
        // otherwise.
        drawRing(centerX, centerY + pitch * 2, circleRadius, circlePaint, 0);
		drawRing(centerX - pitch, centerY - pitch, circleRadius, circlePaint, 1);
		drawRing(centerX, centerY - pitch, circleRadius, circlePaint, 2);
		drawRing(centerX + pitch, centerY - pitch, circleRadius, circlePaint, 3);
		drawRing(centerX - pitch, centerY, circleRadius, circlePaint, 4);
		drawRing(centerX, centerY, circleRadius, circlePaint, 5);
		drawRing(centerX + pitch, centerY, circleRadius, circlePaint, 6);
		drawRing(centerX - pitch, centerY + pitch, circleRadius, circlePaint, 7);
		drawRing(centerX, centerY + pitch, circleRadius, circlePaint, 8);
		drawRing(centerX + pitch, centerY + pitch, circleRadius, circlePaint, 9);
	}
	
	/**
	 * Scales the opacity of the copied background layer; 0.5 gives alpha 127.
	 */
	public final void setPhotoAlpha(float alpha) {
		backgroundPaint.setAlpha((int) (alpha * 255));
		invalidate();
	}
	
	/**
	 * Keys with photos get a filled circle and the others a stroke. When gray photos are chosen,
	 * keys with photos get nothing.
	 */
	private void drawRing(float x, float y, float r, Paint p, int digit) {
		boolean grayCircle = photoCache.containsKey(digits[digit]) && grayPhotos;
		if (!grayCircle) {
			p.setStyle(photoCache.containsKey(digits[digit]) ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			backCanvas.drawCircle(x, y, r, p);
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (usePhotoLayout) {
			if (backBitmap != null && !backBitmap.isRecycled()) {
				canvas.drawBitmap(backBitmap, 0, 0, backgroundPaint);
			}
			// Each y is the key center plus the quarter line height minus numberOffset; drawDigit
			// undoes both for the photo.
			drawDigit(canvas, digits[0], centerX, centerY + numberLineHeight + pitch * 2 - numberOffset, letterPaint);
			drawDigit(canvas, digits[1], centerX - pitch, centerY + numberLineHeight - pitch - numberOffset, letterPaint);
			drawDigit(canvas, digits[2], centerX, centerY + numberLineHeight - pitch - numberOffset, letterPaint);
			drawDigit(canvas, digits[3], centerX + pitch, centerY + numberLineHeight - pitch - numberOffset, letterPaint);
			drawDigit(canvas, digits[4], centerX - pitch, centerY + numberLineHeight - numberOffset, letterPaint);
			drawDigit(canvas, digits[5], centerX, centerY + numberLineHeight - numberOffset, letterPaint);
			drawDigit(canvas, digits[6], centerX + pitch, centerY + numberLineHeight - numberOffset, letterPaint);
			drawDigit(canvas, digits[7], centerX - pitch, centerY + numberLineHeight + pitch - numberOffset, letterPaint);
			drawDigit(canvas, digits[8], centerX, centerY + numberLineHeight + pitch - numberOffset, letterPaint);
			drawDigit(canvas, digits[9], centerX + pitch, centerY + numberLineHeight + pitch - numberOffset, letterPaint);
		}
		
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Parses the label to choose placement. If the label does not parse, the exception is logged
	 * and nothing more is drawn for that key.
	 */
	private void drawDigit(Canvas canvas, String digit, float x, float y, Paint paint) {
		try {
			int i = Integer.valueOf(digit);
			Bitmap bmp = photoCache.get(digit);
			if (bmp != null) {
				float w = bmp.getWidth() / 2;
				// The pressed key's photo is drawn at half alpha while the touch lasts.
				bitmapPaint.setAlpha((pressedDigit != null && digit.equals(pressedDigit)) ? 128 : 255);
				// y - w + numberOffset - numberLineHeight equals the key center minus half the
				// bitmap height, so the photo is centered on the circle.
				canvas.drawBitmap(bmp, x - w, y - w + numberOffset - numberLineHeight, bitmapPaint);
			}
			
			// Digits 0 and 1 have no letters, so they are drawn numberOffset lower, back on the
			// center line.
			canvas.drawText(digit, x, y + ((i > 1) ? 0 : numberOffset), numberPaint);
			if (!drawLetters || i <= 1) {
				return;
			}
			
			// Only digits 2 to 9 reach this point, so indexes 0 to 7 of letters are used.
			canvas.drawText(letters[i - 2], x, y + letterBaseline, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (backCanvas != null) {
			backCanvas.setBitmap(backBitmap);
			backCanvas = null;
		}
		if (backBitmap != null) {
			backBitmap.recycle();
			backBitmap = null;
		}
		// Tries the keys "0" to "9"; on any failure, the loop stops and the clear below still
		// runs.
		for (int i=0; i<10; i++) {
			try {
				String key = i + "";
				if (photoCache.containsKey(key)) {
					photoCache.get(key).recycle();
					photoCache.remove(key);
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		if (photoCache != null) {
			photoCache.clear();
			photoCache = null;
		}
	}
}
