/*
 * Closes the Box screen when the listing reports back; only status 200 returns the file names to
 * the caller under the "contents" extra.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safeboxsyncer.boxcom.DirContentCallback;

import java.util.ArrayList;

final class BoxcomContentsListener implements DirContentCallback {

	final SafeboxBoxcomActivity activity;

	BoxcomContentsListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDirContentsLoaded(int result, ArrayList<String> files) {
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("contents", files));
		}
		// Runs for every status, so a failed listing finishes without setting a result here.
		this.activity.finish();
	}
}
