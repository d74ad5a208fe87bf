/*
 * Runs a full listing on the provider's directory thread. It clears the file list, walks from root
 * id "0" and sends 200 with the paths as an array. endTask always runs, and any exception,
 * including one from the walk, sends 500.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.calbetro.safeboxsyncer.utils.Logger;

final class LoadDirRunnable implements Runnable {
    final BoxcomProvider provider;

    LoadDirRunnable(BoxcomProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        try {
            try {
                provider.beginTask();
                provider.getFileList().clear();
                provider.readDir("", "0");
                provider.sendResult(200, provider.getFileList().toArray(new String[provider.getFileList().size()]));
            } finally {
                provider.endTask();
            }
        } catch (Exception e) {
            Logger.logException(e);
            provider.sendResult(500, null);
        }
    }
}
