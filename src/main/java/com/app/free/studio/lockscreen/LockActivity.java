/*
 * The launcher Activity, which inflates the lock screen layout. Its views connect themselves, and
 * it returns RESULT_CANCELED unless one of them sets a result.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.os.Bundle;

import com.univapps.free.galaxy.locker.applock.R;

/**
 * The launcher Activity: shows the lock screen. The views join themselves once inflated.
 */
public class LockActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen);
	}
}
