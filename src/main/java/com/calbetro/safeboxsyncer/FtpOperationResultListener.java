/*
 * Closes the FTP activity after an operation finishes: 200 sets RESULT_OK and finishes at once,
 * while any other code shows the error text from the settings and waits for the dialog to be
 * dismissed before finishing without a result.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;

import com.calbetro.feedback.MessageDialog;
import com.calbetro.safeboxsyncer.ftp.PutFilesListener;

final class FtpOperationResultListener implements PutFilesListener {

	final SafeboxFTPActivity activity;

	FtpOperationResultListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result) {
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK);
			this.activity.finish();
		} else {
			MessageDialog.showError(this.activity.context, this.activity.ftpSettings.getErrorMessage(
					this.activity.context, result), new FtpOperationErrorDismissListener(this));
		}
	}
}
