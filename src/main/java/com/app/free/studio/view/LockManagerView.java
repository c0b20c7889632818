/*
 * The root of the lock screen layout, holding the actions that end the lock screen. On inflation
 * it hands itself to the PasswordView child with id password_view, which then calls unlock,
 * startUnlock, reset or emergencyCall.
 */
package com.app.free.studio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.univapps.free.galaxy.locker.applock.R;

/**
 * The lock screen's root view. It ends the lock screen's Activity: with RESULT_OK on unlock, and
 * without it on reset.
 */
public class LockManagerView extends FrameLayout {

	public LockManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// The layout must contain a PasswordView with this id, or the cast or the call fails once
		// inflation ends.
		super.onFinishInflate();
		((PasswordView) findViewById(R.id.password_view)).setLockManager(this);
	}

	public void unlock() {
		Activity activity = (Activity) getContext();
		// The result is set before finish so that the caller receives RESULT_OK.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	/** Fades the lock out and starts target, when there is one. */
	public void startUnlock(Intent target) {
		// Only the fade and the start happen here; the Activity stays open until unlock or finish
		// is called.
		startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		if (target != null) {
			getContext().startActivity(target);
		}
	}

	/** Removes the saved lock and closes the lock screen without unlocking. */
	public void reset() {
		// Both lock kinds are removed. apply updates memory at once and writes to disk in the
		// background.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.remove("key_password").remove("key_pattern").apply();
		((Activity) getContext()).finish();
	}

	public void emergencyCall(boolean newTask) {
		Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		getContext().startActivity(intent);
	}
}
