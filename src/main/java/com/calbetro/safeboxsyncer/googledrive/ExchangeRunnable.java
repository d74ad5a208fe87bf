/*
 * Background job run on a thread started by GoogleDriveExchange. It refills the exchange's file
 * list from the Drive folder tree and reports 200 with the collected paths, or 500 with a message
 * if any step throws.
 */
package com.calbetro.safeboxsyncer.googledrive;

import com.calbetro.safeboxsyncer.utils.Logger;

final class ExchangeRunnable implements Runnable {
	final GoogleDriveExchange exchange;

	ExchangeRunnable(GoogleDriveExchange exchange) {
		this.exchange = exchange;
	}

	@Override
	public void run() {
		try {
			try {
				exchange.beginTask();

				// get files
				exchange.getFileList().clear();
				exchange.collectFiles(exchange.getDirPath());

				// send the result
				exchange.sendResult(200, exchange.getFileList().toArray(new String[exchange.getFileList().size()]));
			} finally {
				// endTask runs on both paths; after a failure it runs before the catch sends the
				// 500 result, while on success the 200 result is sent first.
				exchange.endTask();
			}
		} catch (Exception e) {
			Logger.logException(e);
			exchange.errorMessage = "Unknown error. Try again.";
			if (exchange.errorMessage != null) {
		  	Logger.log(exchange.tag + " ExchangeThread mErrorMsg=" + exchange.errorMessage);
			}
			exchange.sendResult(500, new String[]{exchange.errorMessage});
		}
	}
}
