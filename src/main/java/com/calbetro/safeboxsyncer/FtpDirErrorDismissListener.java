/*
 * Finishes the FTP activity once the directory-listing error dialog is dismissed, without setting
 * a result.
 */
package com.calbetro.safeboxsyncer;

import com.calbetro.feedback.Callback;

final class FtpDirErrorDismissListener implements Callback {
	final FtpDirListListener parent;

	FtpDirErrorDismissListener(FtpDirListListener activity) {
		this.parent = activity;
	}

	@Override
	public final void onDismiss() {
		this.parent.activity.finish();
	}
}
