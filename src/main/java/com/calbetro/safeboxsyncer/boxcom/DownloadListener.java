/*
 * Turns Box download progress into percentages for PutFilesTask. Each onProgress divides the bytes
 * received by the remote file's size, so 512 of 2048 bytes reports 25, truncated toward zero.
 * Cancel and completion are ignored, and I/O exceptions are only logged.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxjavalibv2.filetransfer.IFileTransferListener;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.IOException;

final class DownloadListener implements IFileTransferListener {
    final PutFilesTask owner;
    /**
     * Used only for its name, which labels the progress row.
     */
    private final File file;
    private final BoxAndroidFile remoteFile;

    DownloadListener(PutFilesTask owner, File file, BoxAndroidFile remoteFile) {
        this.owner = owner;
        this.file = file;
        this.remoteFile = remoteFile;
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
        owner.reportProgress(new String[]{file.getName(), String.valueOf((int) (((float) bytes / remoteFile.getSize().doubleValue()) * 100.0))});
    }
}
