package com.calbetro.safeboxsyncer.dropbox;

import com.dropbox.client2.ProgressListener;
import com.calbetro.safeboxsyncer.R;

import java.io.File;

/**
 * Forwards byte progress for one download to the exchanger's progress display, together with the
 * overall item counts.
 */
final class ExchangeDownloadListener extends ProgressListener {
	private final File file;
	final ExchangeThread exchangeThread;

	ExchangeDownloadListener(ExchangeThread exchangeThread, File file) {
		this.exchangeThread = exchangeThread;
		this.file = file;
	}

	@Override
	public final void onProgress(
			long bytesWritten, long totalBytes) {
		exchangeThread.exchanger.showProgress(
				exchangeThread.exchanger.getContext().getString(R.string.download_in_progress),
				file.getName(), bytesWritten, totalBytes,
				exchangeThread.exchanger.getTotalCount(), exchangeThread.exchanger.getDoneCount());
	}
}
