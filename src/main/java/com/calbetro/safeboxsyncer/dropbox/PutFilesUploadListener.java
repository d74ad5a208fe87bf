package com.calbetro.safeboxsyncer.dropbox;

import java.io.File;

/**
 * Turns byte counts into an integer percent for the task's progress bar.
 */
final class PutFilesUploadListener extends com.dropbox.client2.j {
	private final File file;
	final DropboxPutFilesTask task;

	PutFilesUploadListener(DropboxPutFilesTask task, File file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public final void a(long bytesWritten, long totalBytes) {
		task.postProgress(new String[] {file.getName(),
				String.valueOf((int) ( (float) bytesWritten / totalBytes * 100 )) });
	}
}
