/*
 * Fills the port field with the default for the chosen encryption whenever the SSL radio choice
 * changes.
 */
package com.calbetro.safeboxsyncer;

import android.widget.RadioGroup;

import com.calbetro.safeboxsyncer.utils.Logger;

final class FtpSslCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final SafeboxFTPActivity activity;

	FtpSslCheckedListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		Logger.log("SafeboxFTPActivity " + checkedId);
		// default port: 21 without SSL, 990 with SSL
		if (checkedId == R.id.ssl_usage_no) {
			this.activity.portEdit.setText(String.valueOf(21));
		} else {
			this.activity.portEdit.setText(String.valueOf(990));
		}
	}
}
