/*
 * On each click, unlinks the Dropbox session, clears the keys held by the activity's exchanger and
 * then switches the screen to its not-linked state.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.calbetro.safeboxsyncer.utils.Logger;

final class DropboxUnlinkClickListener implements View.OnClickListener {

	final SafeboxDropboxActivity activity;

	DropboxUnlinkClickListener(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Logger.log("SafeboxDropboxActivity mUnlinkButton.onClick()");
		activity.dropboxApi.getSession().unlink();
		activity.exchanger.clearKeys();
		activity.showNotLinked();
	}
}
