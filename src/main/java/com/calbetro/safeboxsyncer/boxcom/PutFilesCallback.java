/*
 * Receives PutFilesTask's result code: 200, 500, 501 or 503.
 */
package com.calbetro.safeboxsyncer.boxcom;

public interface PutFilesCallback {
    void onPutFilesResult(int result);
}
