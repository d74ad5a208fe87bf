/*
 * Receives the integer status of a finished exchange; GoogleDrivePutFilesTask passes 200 or 500.
 */
package com.calbetro.safeboxsyncer.googledrive;

public interface ExchangeCallback {

	void onExchangeFinished(int exchange_status);

}
