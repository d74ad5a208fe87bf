/*
 * Unlinks Google Drive on click: the account name is set to the empty string and saved before the
 * screen shows its not-linked state.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.calbetro.safeboxsyncer.utils.Logger;

final class GoogleDriveUnlinkClickListener implements View.OnClickListener {

	final SafeboxGoogleDriveActivity activity;

	GoogleDriveUnlinkClickListener(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Logger.log("SafeboxGoogleDriveActivity mUnlinkButton.onClick()");
		this.activity.accountName = "";
		this.activity.saveAccountName();
		this.activity.showNotLinked();
	}
}
