/*
 * Unlinks Box on click by clearing the provider's stored auth token, then switching the screen to
 * its not-linked state.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.calbetro.safeboxsyncer.utils.Logger;

final class BoxcomUnlinkClickListener implements View.OnClickListener {

	final SafeboxBoxcomActivity activity;

	BoxcomUnlinkClickListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Logger.log("SafeboxBoxcomActivity mUnlinkButton.onClick()");
		this.activity.provider.clearAuthToken();
		this.activity.showNotLinked();
	}
}
