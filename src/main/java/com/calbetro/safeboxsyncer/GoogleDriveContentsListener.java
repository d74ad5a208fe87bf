/*
 * Closes the Google Drive screen when the directory listing reports back; only status 200 hands
 * the names to the caller under the "contents" extra.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safeboxsyncer.googledrive.DirContentCallback;

import java.util.ArrayList;

final class GoogleDriveContentsListener implements DirContentCallback {

	final SafeboxGoogleDriveActivity activity;

	GoogleDriveContentsListener(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int result, ArrayList<String> dirNames) {
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("contents", dirNames));
		}
		// Runs for every status, so a failed listing finishes without setting a result here.
		this.activity.finish();
	}
}
