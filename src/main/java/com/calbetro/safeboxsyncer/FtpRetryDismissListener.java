/*
 * After the failed-check error dialog is dismissed, calls doActions(0) on the activity, the same
 * call made after a successful check, so both outcomes end the same way.
 */
package com.calbetro.safeboxsyncer;

import com.calbetro.feedback.Callback;

final class FtpRetryDismissListener implements Callback {

	final FtpCheckResultListener resultListener;

	FtpRetryDismissListener(FtpCheckResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	public final void onDismiss() {
		this.resultListener.clickListener.activity.doActions(0);
	}
}
