/*
 * Turns the transfer status into the activity result and closes the screen: 200 gives RESULT_OK,
 * any other status gives result code 1.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;

import com.calbetro.safeboxsyncer.boxcom.PutFilesCallback;

final class BoxcomResultListener implements PutFilesCallback {

	final SafeboxBoxcomActivity activity;

	BoxcomResultListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPutFilesResult(int result) {
		this.activity.setResult(result == 200 ? Activity.RESULT_OK : 1);
		this.activity.finish();
	}
}
