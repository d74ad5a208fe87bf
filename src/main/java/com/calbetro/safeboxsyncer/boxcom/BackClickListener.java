/*
 * Handles the top-bar back arrow: it vibrates, then calls the activity's onBackPressed, so a
 * changed link state is reported just as on a hardware back press.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.view.View;

import com.calbetro.feedback.Haptics;

final class BackClickListener implements View.OnClickListener
{
	final SafeboxAuthBoxcomActivity activity;

	BackClickListener( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View v )
	{
		Haptics.vibrate( activity.context );
		activity.onBackPressed();
	}
}
