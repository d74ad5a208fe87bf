package com.calbetro.safeboxsyncer.yandexdisk;

/**
 * Receives the result of PutFilesTask on the UI thread: 200 on success, 500 on failure.
 */
public interface PutFilesListener {
	/**
	 * YandexDiskResultListener treats any code but 200 as failure.
	 */
	void onFinished(int result);
}
