/*
 * Delivers an FTP directory listing to the caller. On 200 it returns RESULT_OK with the file paths
 * in the "contents" extra and finishes; on any other code it shows the matching error message and
 * finishes only after that dialog is dismissed.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.feedback.MessageDialog;
import com.calbetro.safeboxsyncer.ftp.DirContentCallback;

import java.util.ArrayList;

final class FtpDirListListener implements DirContentCallback {

	final SafeboxFTPActivity activity;

	FtpDirListListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, ArrayList<String> contents) {
		// On failure the task still passes its partly filled list, which is not forwarded here.
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK, (new Intent()).putStringArrayListExtra("contents", contents));
			this.activity.finish();
		} else {
			MessageDialog.showError(this.activity.context, this.activity.ftpSettings.getErrorMessage(
					this.activity.context, result), new FtpDirErrorDismissListener(this));
		}
	}
}
