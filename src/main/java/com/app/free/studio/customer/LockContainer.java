/*
 * A FrameLayout that closes the lock screen by finishing the Activity it was inflated in, with no
 * result set.
 */
package com.app.free.studio.customer;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the entry view. Closing it finishes the lock screen's Activity without unlocking, so the
 * Activity's result stays RESULT_CANCELED.
 */
public class LockContainer extends FrameLayout implements LockContainerListener {

	public LockContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The reason is ignored, and the view's Context must be an Activity or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void close(int reason) {
		((Activity) getContext()).finish();
	}
}
