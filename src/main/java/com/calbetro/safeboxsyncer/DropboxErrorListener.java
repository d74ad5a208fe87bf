/*
 * Reports an upload's outcome back to the caller and closes the activity: the error message goes
 * in "errMsg" either way, with RESULT_OK for 200 and result code 1 for anything else.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safeboxsyncer.dropbox.PutFilesListener;

final class DropboxErrorListener implements PutFilesListener {

	final SafeboxDropboxActivity activity;

	DropboxErrorListener(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFinished(int result, String errMsg) {
		final Intent intent = new Intent().putExtra("errMsg", errMsg);
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK, intent);
		} else {
			this.activity.setResult(1, intent);
		}
		this.activity.finish();
	}
}
