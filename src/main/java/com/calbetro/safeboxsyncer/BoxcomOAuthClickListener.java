/*
 * Handles the link button: it calls showLinking on the activity, then opens the Box library's
 * OAuth login screen, whose answer returns to the activity.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

import com.box.boxandroidlibv2.activities.OAuthActivity;

final class BoxcomOAuthClickListener implements View.OnClickListener {

	final SafeboxBoxcomActivity activity;

	BoxcomOAuthClickListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The login answers in onActivityResult with request code 0.
		this.activity.showLinking();
		this.activity.startActivityForResult(OAuthActivity.createOAuthActivityIntent(this.activity,
				"YOUR_BOXCOM_CLIENT_ID", "YOUR_BOXCOM_CLIENT_SECRET", false), 0);
	}
}
