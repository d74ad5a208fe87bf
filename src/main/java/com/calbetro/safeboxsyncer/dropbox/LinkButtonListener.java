/*
 * Starts the Dropbox OAuth2 link flow when the Link button is tapped and the session isn't linked
 * yet. It hides the buttons and shows the progress bar and linking text. The outcome is handled
 * later, when the activity resumes.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.view.View;

import com.calbetro.feedback.Haptics;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

final class LinkButtonListener implements View.OnClickListener {
	final SafeboxAuthDropboxActivity activity;
	LinkButtonListener(SafeboxAuthDropboxActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Haptics.vibrate(activity.context);
		if (!activity.dropboxApi.getSession().isLinked()) {
			Logger.log("SafeboxAuthDropboxActivity.showLinking()");
		    activity.linkButton.setVisibility(View.GONE);
		    activity.unlinkButton.setVisibility(View.GONE);
		    activity.okButton.setVisibility(View.GONE);
		    activity.connectStatus.setText(R.string.dropbox_linking);
		    activity.progress.setVisibility(View.VISIBLE);
		    // Control leaves the app here; on return, showLinked or showNotLinked in onResume
		    // restores the buttons.
		    activity.dropboxApi.getSession().startOAuth2Authentication(activity.context);
		}
	}
}
