/*
 * Closes the Dropbox link screen after a haptic tap when Done is tapped.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.app.Activity;
import android.view.View;

import com.calbetro.feedback.Haptics;

final class DoneButtonListener implements View.OnClickListener {
	final SafeboxAuthDropboxActivity activity;
	DoneButtonListener(SafeboxAuthDropboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Haptics.vibrate(activity.context);
        // RESULT_OK is set only when the link state changed while the screen was open, e.g.
        // wasLinked false and currentlyLinked true; otherwise finish leaves the default result.
        if (activity.wasLinked != null && !activity.wasLinked.equals(activity.currentlyLinked)) {
        	activity.setResult(Activity.RESULT_OK);
        }
		activity.finish();
	}
}
