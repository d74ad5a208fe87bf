/*
 * Clears the stored FTP credentials on click: the settings are marked unverified and the password
 * is emptied, then saved, and doActions(0) is called. The saved copy keeps host and username but
 * no password.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.calbetro.safeboxsyncer.utils.Logger;

final class FtpUnsetClickListener implements View.OnClickListener {

	final SafeboxFTPActivity activity;

	FtpUnsetClickListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Logger.log("SafeboxFTPActivity mUnsetButton.onClick()");
		this.activity.ftpSettings.verified = false;
		this.activity.ftpSettings.password = "";
		SafeboxFTPActivity.saveSettings(this.activity);
		this.activity.doActions(0);
	}
}
