/*
 * Finishes the FTP activity when the error dialog for a failed operation is dismissed, leaving the
 * result code unset.
 */
package com.calbetro.safeboxsyncer;

import com.calbetro.feedback.Callback;

final class FtpOperationErrorDismissListener implements Callback {

	final FtpOperationResultListener parent;

	FtpOperationErrorDismissListener(FtpOperationResultListener activity) {
		this.parent = activity;
	}

	@Override
	public final void onDismiss() {
		this.parent.activity.finish();
	}
}
