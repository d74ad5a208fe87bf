/*
 * Forwards a click on the Box screen to the activity's doActions with the argument 1.
 */
package com.calbetro.safeboxsyncer;

import android.view.View;

final class BoxcomRefreshClickListener implements View.OnClickListener {

	final SafeboxBoxcomActivity activity;

	BoxcomRefreshClickListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.doActions(1);
	}
}
