/*
 * Robolectric tests of the standard PIN keypad, whose keys are CutViews with ids pin_btn0 to
 * pin_btn9. They cover unlocking, wrong entries, delete and cancel, the scrambled layout, key
 * drawing, the emergency button, and the unlock and reset requests. Each test starts the app
 * afresh through LockScreen with key_lock_type 1 and the given key_password.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.lockscreen.LockScreen;
import com.univapps.free.galaxy.locker.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinKeypadTest {

	/**
	 * Indexed by digit, so KEYS[7] is the key for 7.
	 */
	private static final int[] KEYS = { R.id.pin_btn0, R.id.pin_btn1, R.id.pin_btn2, R.id.pin_btn3, R.id.pin_btn4,
			R.id.pin_btn5, R.id.pin_btn6, R.id.pin_btn7, R.id.pin_btn8, R.id.pin_btn9 };

	private static Activity start(String password) {
		return start(password, e -> {});
	}

	private static Activity start(String password, Consumer<SharedPreferences.Editor> more) {
		return LockScreen.start(e -> more.accept(e.putInt("key_lock_type", 1).putString("key_password", password)));
	}

	private static void type(Activity activity, String digits) {
		for (char digit : digits.toCharArray()) {
			LockScreen.click(activity, KEYS[digit - '0']);
		}
	}

	private static int dot(Activity activity, int id) {
		// The dot's state is read from the drawable resource its image was made from, pin_step_on
		// or pin_step_off.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void rightPinOfFourOrSixDigitsUnlocksAfter200ms() {
		// Both lengths must unlock on the last digit, and only after 200 ms have passed.
		for (String pin : new String[] { "1234", "905172" }) {
			Activity activity = start(pin);
			type(activity, pin);
			LockScreen.idle(199);
			assertFalse(activity.isFinishing());
			LockScreen.idle(1);
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, LockScreen.result(activity));
		}
	}

	@Test
	public void wrongPinShakesVibratesThenClearsTheEntry() {
		Activity activity = start("1234");
		type(activity, "1235");
		assertNotNull(activity.findViewById(R.id.pin_step_group).getAnimation());
		// A wrong PIN vibrates for 500 ms, and the fourth dot stays on until the clear runs.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(R.drawable.pin_step_on, dot(activity, R.id.pin_step_4));

		// After a second all the dots are off and the keypad takes a fresh entry.
		LockScreen.idle(1000);
		assertEquals(R.drawable.pin_step_off, dot(activity, R.id.pin_step_1));
		assertEquals(R.drawable.pin_step_off, dot(activity, R.id.pin_step_4));
		type(activity, "1234");
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));

		Activity silent = start("1234", e -> e.putBoolean("key_vibrate", false));
		Vibrator vibrator = (Vibrator) silent.getSystemService(Context.VIBRATOR_SERVICE);
		// Cancelling first clears any vibration left from earlier tests, so the check sees only
		// this entry.
		vibrator.cancel();
		type(silent, "9999");
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void deleteRemovesTheLastDigitAndCancelCloses() {
		Activity activity = start("1234");
		TextView cancel = activity.findViewById(R.id.cancel);
		type(activity, "19");
		// Once digits are entered, the cancel button reads as delete.
		assertEquals(activity.getString(R.string.btn_delete_text), cancel.getText().toString());
		cancel.performClick();
		// Delete removes one digit: with "19" entered, dot 2 goes off while dot 1 stays on, and
		// typing "234" then completes 1234.
		assertEquals(R.drawable.pin_step_off, dot(activity, R.id.pin_step_2));
		assertEquals(R.drawable.pin_step_on, dot(activity, R.id.pin_step_1));
		type(activity, "234");
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));

		Activity closing = start("1234");
		type(closing, "1");
		closing.findViewById(R.id.cancel).performClick();
		// With the entry empty again the button reads cancel, and the next click closes the lock
		// screen without unlocking.
		assertEquals(closing.getString(R.string.cancel), ((TextView) closing.findViewById(R.id.cancel)).getText().toString());
		closing.findViewById(R.id.cancel).performClick();
		assertTrue(closing.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, LockScreen.result(closing));
	}

	@Test
	public void scrambledKeypadIsTypedByTheLabelsTheKeysShow() {
		Activity activity = start("1234", e -> e.putBoolean("key_number", true));
		Map<String, Integer> keyOfLabel = new HashMap<String, Integer>();
		for (int id : KEYS) {
			keyOfLabel.put(((CutView) activity.findViewById(id)).getLabel(), id);
		}
		// Ten distinct labels show that the shuffle kept each digit once. Keys are then clicked by
		// the label they show, not by their id.
		assertEquals(10, keyOfLabel.size());
		for (char digit : "1234".toCharArray()) {
			LockScreen.click(activity, keyOfLabel.get(String.valueOf(digit)));
		}
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));
	}

	@Test
	public void keysDrawRingPressedFillAndLabelAsConfigured() {
		CutView key = start("1234").findViewById(R.id.pin_btn5);
		ShadowCanvas idle = LockScreen.draw(key);
		// An idle key draws a stroked ring first and then its label.
		assertEquals(Paint.Style.STROKE, idle.getDrawnCircle(0).paint.getStyle());
		assertEquals("5", idle.getDrawnTextEvent(0).text);
		key.setPressed(true);
		assertEquals(Paint.Style.FILL_AND_STROKE, LockScreen.draw(key).getDrawnCircle(0).paint.getStyle());

		key.setPressed(false);
		// A photo of style 1 turns the ring off and label false turns the label off. With the key
		// not pressed, nothing is drawn at all. configure sets state shared by every CutView.
		CutView.configure(true, 1, true, true, false);
		ShadowCanvas photoStyleOne = LockScreen.draw(key);
		assertEquals(0, photoStyleOne.getCirclePaintHistoryCount());
		assertEquals(0, photoStyleOne.getTextHistoryCount());
	}

	@Test
	public void emergencyButtonStartsTheDialerInANewTask() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Activity activity = start("1234", e -> e.putBoolean("key_extended", true).putBoolean("key_eme", true));
		LockScreen.click(activity, R.id.eme);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.getAction());
		// The dialer is started with FLAG_ACTIVITY_NEW_TASK, so it runs in a task of its own.
		assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void unlockRequestFadesOutAndResetRequestOnlyRemovesTheLock() {
		Activity unlocking = start("1234");
		PasswordView passwordView = unlocking.findViewById(R.id.password_view);
		passwordView.setUnlockRequested(true);
		type(unlocking, "1234");
		LockScreen.idle(200);
		// The fade shows up as an animation on the password view's grandparent, and the Activity
		// still ends with RESULT_OK.
		assertFalse(shadowOf((View) passwordView.getParent().getParent()).getAnimations().isEmpty());
		assertEquals(Activity.RESULT_OK, LockScreen.result(unlocking));

		Activity resetting = start("1234", e -> e.putString("key_pattern", "0148"));
		((PasswordView) resetting.findViewById(R.id.password_view)).setResetRequested(true);
		type(resetting, "1234");
		LockScreen.idle(200);
		assertTrue(resetting.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, LockScreen.result(resetting));
		// A reset removes both the PIN and the pattern, even though only the PIN was entered.
		assertFalse(LockScreen.prefs().contains("key_password"));
		assertFalse(LockScreen.prefs().contains("key_pattern"));
	}
}
