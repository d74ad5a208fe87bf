/*
 * Given to FileUploadEntity by PutFilesTask.uploadFile, turns each reported byte count into a
 * progress update of file name and whole percent.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

import com.calbetro.safeboxsyncer.utils.ProgressListener;

import java.io.File;

final class ProgressForwarder implements ProgressListener {

    final PutFilesTask task;

    ProgressForwarder(final PutFilesTask task) {
        this.task = task;
    }

    @Override
    public final void onProgress(final File file, final long progress) {
        // The percentage is truncated to an int, e.g. 300 of 1200 bytes gives "25".
        task.reportProgress(new String[]{file.getName(),
            String.valueOf((int) (((float) progress / file.length()) * 100)),});
    }

}
