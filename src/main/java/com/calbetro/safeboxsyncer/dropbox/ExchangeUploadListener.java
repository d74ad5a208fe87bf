package com.calbetro.safeboxsyncer.dropbox;

import com.calbetro.safeboxsyncer.R;

import java.io.File;

/**
 * Forwards byte progress for one upload to the session's progress display, together with the
 * overall item counts.
 */
final class ExchangeUploadListener extends com.dropbox.client2.j {
	private final File file;
	final ExchangeThread exchangeThread;

	ExchangeUploadListener(ExchangeThread exchangeThread, File file) {
		this.exchangeThread = exchangeThread;
		this.file = file;
	}

	@Override
	public final void a(long bytesWritten, long totalBytes) {
		exchangeThread.session.showProgress(
				exchangeThread.session.getContext().getString(R.string.upload_in_progress),
				file.getName(), bytesWritten, totalBytes,
				exchangeThread.session.getTotalCount(), exchangeThread.session.getDoneCount());
	}
}
