/*
 * Closes the screen, setting RESULT_OK only when the current link state differs from the first one
 * recorded; otherwise the caller gets the activity's default RESULT_CANCELED.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.app.Activity;
import android.view.View;

import com.calbetro.feedback.Haptics;

final class OkClickListener implements View.OnClickListener
{
	final SafeboxAuthBoxcomActivity activity;

	OkClickListener( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onClick( View v )
	{
		Haptics.vibrate( activity.context );
		if ( activity.wasLinked != activity.isLinked ) {
			activity.setResult( Activity.RESULT_OK );
		}
		activity.finish();
	}
}
