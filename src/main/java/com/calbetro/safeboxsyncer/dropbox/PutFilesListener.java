/*
 * Callback receiving the batch result code and error message, null on success.
 */
package com.calbetro.safeboxsyncer.dropbox;

public interface PutFilesListener {
	public void onFinished(int result, String errorMsg);
}
