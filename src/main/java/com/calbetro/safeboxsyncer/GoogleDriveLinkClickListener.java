/*
 * Starts linking a Google account on click by opening the account chooser that the activity's
 * credential builds.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class GoogleDriveLinkClickListener implements View.OnClickListener {

	final SafeboxGoogleDriveActivity activity;

	GoogleDriveLinkClickListener(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The account picker answers in onActivityResult with request code 1.
		this.activity.startActivityForResult(this.activity.credential.newChooseAccountIntent(), 1);
	}
}
