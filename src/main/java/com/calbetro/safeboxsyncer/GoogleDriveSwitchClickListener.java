/*
 * Forwards a click on the Google Drive screen to the activity's doActions with the argument 1.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class GoogleDriveSwitchClickListener implements View.OnClickListener {

	final SafeboxGoogleDriveActivity activity;

	GoogleDriveSwitchClickListener(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.doActions(1);
	}
}
