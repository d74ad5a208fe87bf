package com.calbetro.safeboxsyncer.dropbox;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class UnlinkButtonListener implements View.OnClickListener {
	final SafeboxAuthDropboxActivity activity;
	UnlinkButtonListener(SafeboxAuthDropboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Haptics.vibrate(activity.context);
		// The stored keys are cleared as well, so the next buildSession starts unlinked.
		activity.dropboxApi.getSession().unlink();
	    activity.exchanger.clearKeys();
	    // Updates currentlyLinked, so closing afterwards reports a change if the screen was
	    // entered linked.
	    activity.showNotLinked();
	}
}
