/*
 * On click, copies the form's values into the activity's FTP settings and then starts a connection
 * check; the read must come first because the task is built with that same settings object.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.calbetro.safeboxsyncer.ftp.FtpCheckConnectionTask;

final class FtpCheckClickListener implements View.OnClickListener {

	final SafeboxFTPActivity activity;

	FtpCheckClickListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		SafeboxFTPActivity.readSettingsFromViews(this.activity);
		(new FtpCheckConnectionTask(this.activity, this.activity.ftpSettings, new FtpCheckResultListener(this))).execute(new Void[0]);
	}
}
