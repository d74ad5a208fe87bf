/*
 * Receives the integer code of an FTP connection check: 200 on success, otherwise an error code.
 */
package com.calbetro.safeboxsyncer;

public interface FtpCheckResultCallback {

	void onResult(int result);
}
