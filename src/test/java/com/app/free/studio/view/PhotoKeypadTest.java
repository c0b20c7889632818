/*
 * Robolectric tests of the extended keypad. It enters digits from touches at key centres, draws
 * the photos set per key position, shuffles digits on request, and recycles its bitmaps when
 * detached. Taps are placed by key pitch from the view centre, where key 5 sits.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.app.free.studio.lockscreen.LockScreen;
import com.univapps.free.galaxy.locker.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keypad that PasswordView draws itself in extended mode, touched at its key centres. */
@RunWith(RobolectricTestRunner.class)
public class PhotoKeypadTest {

	/**
	 * A drawable from the project sources serves as the photo file stored under key_photo_index5.
	 */
	private static final String PHOTO = new File("src/main/res/drawable/pin_step_on.png").getAbsolutePath();

	private Activity activity;
	private PasswordView view;
	private int radius;
	private int pitch;

	private void start(String password, Consumer<SharedPreferences.Editor> more) {
		activity = LockScreen.start(e -> more.accept(e.putInt("key_lock_type", 1).putString("key_password", password)
				.putBoolean("key_extended", true)));
		view = activity.findViewById(R.id.password_view);
		radius = activity.getResources().getDimensionPixelSize(R.dimen.pin_r_btn_size) / 2;
		// The pitch is the distance between neighbouring key centres: one key diameter plus the
		// padding between keys.
		pitch = radius * 2 + activity.getResources().getDimensionPixelSize(R.dimen.pin_left_right_padding);
	}

	/** Taps at (column, row) in key pitches from the centre key 5; 0 sits at (0, 2). */
	private void tap(float column, float row) {
		LockScreen.tap(view, view.getWidth() / 2 + column * pitch, view.getHeight() / 2 + row * pitch);
	}

	/** Taps the centre of the key at each keypad position: 1 to 9 in three rows, then 0 below 8. */
	private void tapPositions(String positions) {
		for (char position : positions.toCharArray()) {
			int p = position - '0';
			if (p == 0) {
				tap(0, 2);
			} else {
				// Position 7 maps to (6 % 3 - 1, 6 / 3 - 1) = (-1, 1), one pitch left and one
				// down; position 5 maps to (0, 0).
				tap((p - 1) % 3 - 1, (p - 1) / 3 - 1);
			}
		}
	}

	/** The photo, squared to the key less its ring, is drawn centred on the centre key. */
	private void assertPhotoOnCentreKey(ShadowCanvas canvas) {
		// The photo is squared to the key diameter less the ring stroke. A radius of 60 and a
		// stroke of 4 give half = 58, so the photo is drawn at (w / 2 - 58, h / 2 - 58).
		int half = (radius * 2 - activity.getResources().getInteger(R.integer.stroke_width)) / 2;
		assertTrue(canvas.getDescription().contains(
				"at (" + (view.getWidth() / 2 - half) + "," + (view.getHeight() / 2 - half) + ")"));
	}

	@Test
	public void drawnKeypadUnlocksShowsPhotosAndFreesBitmapsOnDetach() throws Exception {
		start("2580", e -> e.putString("key_photo_index5", PHOTO));
		assertPhotoOnCentreKey(LockScreen.draw(view));

		tapPositions("2581");
		// The wrong entry starts the shake on the step dots, and a second later the entry is
		// cleared so the right PIN can be typed.
		assertNotNull(activity.findViewById(R.id.pin_step_group).getAnimation());
		LockScreen.idle(1000);
		tapPositions("2580");
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));

		Field photoCache = PasswordView.class.getDeclaredField("photoCache");
		photoCache.setAccessible(true);
		// Private fields are read so that the test can hold the bitmaps the view owns.
		List<Bitmap> bitmaps = new ArrayList<Bitmap>(((Map<String, Bitmap>) photoCache.get(view)).values());
		Field backBitmap = PasswordView.class.getDeclaredField("backBitmap");
		backBitmap.setAccessible(true);
		bitmaps.add((Bitmap) backBitmap.get(view));
		// Exactly two bitmaps are held, one cached photo and the background. Removing the view
		// detaches it, which must then recycle both.
		assertEquals(2, bitmaps.size());
		((ViewGroup) view.getParent()).removeView(view);
		for (Bitmap bitmap : bitmaps) {
			assertTrue(bitmap.isRecycled());
		}
	}

	@Test
	public void touchEntersTheKeyItLandsOnAndNothingBetweenKeys() {
		start("159730", e -> {});
		// A tap midway between keys 1 and 2, and one left of 0 where no key sits, must enter
		// nothing; otherwise "159730" would not match.
		tap(-0.5f, -1);
		tap(-1, 2);
		assertFalse(activity.isFinishing());
		tapPositions("159730");
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));

		// Scrambled: each position enters the digit drawn on it, in drawing order 0, 1, ... 9, and
		// the photo of position 5 stays on that position whatever digit is drawn there.
		List<String> shown = new ArrayList<String>();
		ShadowCanvas canvas;
		// The layout is restarted until position 5 shows a digit other than 5. The photo check
		// then shows that the photo follows the position, not the digit.
		do {
			start("1234", e -> e.putBoolean("key_number", true).putString("key_photo_index5", PHOTO));
			shown.clear();
			canvas = LockScreen.draw(view);
			for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
				String text = canvas.getDrawnTextEvent(i).text;
				if (text.length() == 1 && Character.isDigit(text.charAt(0))) {
					shown.add(text);
				}
			}
		} while (shown.get(5).equals("5"));
		assertPhotoOnCentreKey(canvas);
		for (char digit : "1234".toCharArray()) {
			// The position of each PIN digit is its index in drawing order, and tapping that
			// position enters the digit.
			tapPositions(String.valueOf(shown.indexOf(String.valueOf(digit))));
		}
		LockScreen.idle(200);
		assertEquals(Activity.RESULT_OK, LockScreen.result(activity));
	}
}
