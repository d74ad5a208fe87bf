package com.calbetro.safeboxsyncer.yandexdisk;

/** The callback interface used to indicate the progress of an operation. */
public interface ProgressListener {

    /**
     * This method is called with the progress indicator of an ongoing operation.
     *
     * @param progress the progress indicator
     */
    void onProgress(int progress);
}
