package com.calbetro.safeboxsyncer;

import android.app.Activity;
import android.content.Intent;

import com.calbetro.safeboxsyncer.yandexdisk.DirContentListener;

import java.util.ArrayList;

/**
 * Returns a loaded directory listing to the caller as the "contents" extra.
 */
final class YandexDiskContentsListener implements DirContentListener {

	final SafeboxYandexDiskActivity activity;

	YandexDiskContentsListener(SafeboxYandexDiskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(int code, ArrayList<String> fileNames) {
		// Only 200 attaches the listing; any other code finishes with no result set.
		if (code == 200) {
			this.activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("contents", fileNames));
		}
		// Finishes on every code, so this screen closes even when loading failed.
		this.activity.finish();
	}
}
