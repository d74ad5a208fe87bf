/*
 * Starts the Box sign-in. It shows the linking state, then launches the library's OAuth screen
 * with request code 0. The activity's onActivityResult handles that result and stores the token.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.content.Intent;
import android.view.View;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.calbetro.feedback.Haptics;

final class LinkClickListener implements View.OnClickListener
{
	final SafeboxAuthBoxcomActivity activity;

	LinkClickListener( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View v )
	{
		Haptics.vibrate( activity.context );

		activity.showLinking();
		Intent login = OAuthActivity.createOAuthActivityIntent( activity,
				"YOUR_BOXCOM_CLIENT_ID",
				"YOUR_BOXCOM_CLIENT_SECRET",
				false );

		activity.startActivityForResult( login, 0 );
	}
}
