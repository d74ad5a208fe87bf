/*
 * Turns byte progress of one download into a whole percentage for DropboxPutFilesTask, e.g. 512 of
 * 2048 bytes gives 25.
 */
package com.calbetro.safeboxsyncer.dropbox;

import java.io.File;
import com.dropbox.client2.ProgressListener;

/**
 * Float division keeps the fraction before scaling, where long division would give 0 until the
 * file was complete.
 */
final class PutFilesDownloadListener extends ProgressListener {
	private final File file;
	final DropboxPutFilesTask task;

	PutFilesDownloadListener(DropboxPutFilesTask task, File file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public final void onProgress(long bytesWritten, long totalBytes) {
		task.postProgress(new String[] {file.getName(),
				String.valueOf((int) ( (float) bytesWritten / totalBytes * 100 )) });
	}
}
