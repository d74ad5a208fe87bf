/*
 * Ends the activity when a directory listing arrives: result 200 first sets RESULT_OK with the
 * file names under the "contents" extra, while any other result finishes it without setting a
 * result.
 */
package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safeboxsyncer.dropbox.DirContentListener;

import java.util.ArrayList;

final class DropboxContentsListener implements DirContentListener {

	final SafeboxDropboxActivity activity;

	DropboxContentsListener(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onContentLoaded(int result, ArrayList<String> contents) {
		if (result == 200) {
			this.activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("contents", contents));
		}
		this.activity.finish();
	}
}
