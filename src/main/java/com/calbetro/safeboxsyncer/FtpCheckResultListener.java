/*
 * Handles the code from the connection check started by the check button. On 200 it marks the
 * settings verified, saves them and calls doActions(0); otherwise it marks them unverified and
 * shows the error text for the code, and dismissing that dialog also leads to doActions(0).
 */
package com.calbetro.safeboxsyncer;

import com.calbetro.feedback.MessageDialog;
import com.calbetro.safeboxsyncer.utils.Logger;

final class FtpCheckResultListener implements FtpCheckResultCallback {
	final FtpCheckClickListener clickListener;

	FtpCheckResultListener(FtpCheckClickListener fcl) {
		clickListener = fcl;
	}

	@Override
	public final void onResult(int result) {
		if (result == 200) {
			Logger.log("SafeboxFTPActivity connection to ftp successfully checked and saved");
			// The flag is set before saving so that the stored settings record the successful
			// check.
			this.clickListener.activity.ftpSettings.verified = true;
			SafeboxFTPActivity.saveSettings(this.clickListener.activity);
			this.clickListener.activity.doActions(0);
		} else {
			Logger.log("SafeboxFTPActivity can not connect to ftp with errorcode " + result);
			this.clickListener.activity.ftpSettings.verified = false;
			MessageDialog.showError(this.clickListener.activity.context, this.clickListener.activity.ftpSettings.getErrorMessage(
							this.clickListener.activity.context, result), new FtpRetryDismissListener(this));
		}
	}
}
