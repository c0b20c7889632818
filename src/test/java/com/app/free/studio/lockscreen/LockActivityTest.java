/*
 * Checks that the launcher Activity shows the PIN keypad or the pattern grid according to
 * key_lock_type.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.view.View;

import com.univapps.free.galaxy.locker.applock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {

	@Test
	public void launcherShowsPinKeypadOrPatternFromLockType() {
		Activity pin = LockScreen.start(e -> e.putInt("key_lock_type", 1).putString("key_password", "1234"));
		assertEquals(View.VISIBLE, pin.findViewById(R.id.password_group).getVisibility());
		assertEquals(View.GONE, pin.findViewById(R.id.lock_pattern_layout).getVisibility());
		// The step dots follow the password length: a four-digit password shows pin_step_4 and
		// hides pin_step_5.
		assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_step_4).getVisibility());
		assertEquals(View.GONE, pin.findViewById(R.id.pin_step_5).getVisibility());

		// Any lock type other than 1 shows the pattern; 2 is used here.
		Activity pattern = LockScreen.start(e -> e.putInt("key_lock_type", 2));
		assertEquals(View.VISIBLE, pattern.findViewById(R.id.lock_pattern_layout).getVisibility());
		assertEquals(View.GONE, pattern.findViewById(R.id.pin_keypad).getVisibility());
	}
}
