/*
 * Reports Box upload progress for one local file to PutFilesTask as a percentage of that file's
 * length. Other callbacks do nothing except log I/O exceptions.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.IOException;

final class UploadListener implements IFileTransferListener {
    final PutFilesTask owner;
    private final File file;

    UploadListener(PutFilesTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onComplete(final String jsonResponse) {
    }

    @Override
    public final void onIOException(final IOException e) {
        Logger.logException(e);
    }

    @Override
    public final void onProgress(final long bytes) {
        // For an empty file the float division gives NaN at 0 bytes, which casts to 0, or Infinity
        // at a positive count, which casts to Integer.MAX_VALUE.
        owner.reportProgress(new String[]{file.getName(), String.valueOf((int) (((float) bytes / (float) file.length()) * 100))});
    }
}
