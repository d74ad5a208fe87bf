/*
 * Maps the exchange status to the activity result and closes the screen: 200 becomes RESULT_OK,
 * every other status becomes result code 1.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;

import com.calbetro.safeboxsyncer.googledrive.ExchangeCallback;

final class GoogleDriveResultListener implements ExchangeCallback {

	final SafeboxGoogleDriveActivity activity;

	GoogleDriveResultListener(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onExchangeFinished(int exchange_status) {
		this.activity.setResult(exchange_status == 200 ? Activity.RESULT_OK : 1);
		this.activity.finish();
	}
}
