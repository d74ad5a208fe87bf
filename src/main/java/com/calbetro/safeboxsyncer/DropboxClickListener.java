/*
 * Forwards a click on the Dropbox screen to the activity's doActions with the argument 1.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class DropboxClickListener implements View.OnClickListener {

	final SafeboxDropboxActivity activity;

	DropboxClickListener(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.doActions(1);
	}
}
