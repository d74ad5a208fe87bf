/*
 * On each click, passes action code 1 to the activity's doActions, whereas the check and unset
 * paths pass 0.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class FtpModeClickListener implements View.OnClickListener {

	final SafeboxFTPActivity activity;

	FtpModeClickListener(SafeboxFTPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.doActions(1);
	}
}
