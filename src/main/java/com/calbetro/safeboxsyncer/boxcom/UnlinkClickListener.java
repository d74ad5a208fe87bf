/*
 * Unlinks by clearing the stored token and showing the not-linked view. This sets isLinked to
 * false, so OK or back report a change if the account was linked at first.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class UnlinkClickListener implements View.OnClickListener
{
	final SafeboxAuthBoxcomActivity activity;

	UnlinkClickListener( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View v )
	{
		Haptics.vibrate( activity.context );

		activity.tokenStore.clearAuthToken();

		activity.showNotLinked();
	}
}
