/*
 * Receives PutFilesTask's result: 200, or the code of the step that failed.
 */
package com.calbetro.safeboxsyncer.ftp;

public interface PutFilesListener {
	void onResult(int result);
}
