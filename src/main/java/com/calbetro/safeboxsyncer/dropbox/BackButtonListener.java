/*
 * Handles the top bar's back icon by vibrating and then running the activity's onBackPressed, so
 * it sets the same result as the hardware back key.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class BackButtonListener implements View.OnClickListener {
	final SafeboxAuthDropboxActivity activity;
	BackButtonListener(SafeboxAuthDropboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Haptics.vibrate(activity.context);
		activity.onBackPressed();
	}
}
