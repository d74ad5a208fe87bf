package com.calbetro.safeboxsyncer;

import android.app.Activity;

import com.calbetro.safeboxsyncer.yandexdisk.PutFilesListener;

/**
 * Reports a transfer's status code to the caller, then closes the Yandex Disk screen.
 */
final class YandexDiskResultListener implements PutFilesListener {

	final SafeboxYandexDiskActivity activity;

	YandexDiskResultListener(SafeboxYandexDiskActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFinished(int result) {
		// Any code other than 200 returns result code 1 instead of RESULT_OK.
		this.activity.setResult(result == 200 ? Activity.RESULT_OK : 1);
		this.activity.finish();
	}
}
