/*
 * Starts the OAuth2 linking flow on click, but only when the session is not already linked; the
 * activity's linking view is shown before the authentication screen opens.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class DropboxLinkClickListener implements View.OnClickListener {

	final SafeboxDropboxActivity activity;

	DropboxLinkClickListener(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (!activity.dropboxApi.getSession().isLinked()) {
			this.activity.showLinking();
			activity.dropboxApi.getSession().startOAuth2Authentication(activity.context);
		}
	}
}
