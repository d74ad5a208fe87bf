/*
 * Runs on the exchange thread and reports 200 between beginTask and endTask. endTask runs even
 * when reporting throws, and any exception then gives a 500 result.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.calbetro.safeboxsyncer.utils.Logger;

final class ExchangeRunnable implements Runnable {
    final BoxcomProvider provider;

    ExchangeRunnable(BoxcomProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        try {
            try {
                provider.beginTask();
                provider.sendResult(200, null);
            } finally {
                provider.endTask();
            }
        } catch (Exception e) {
            Logger.logException(e);
            provider.sendResult(500, null);
        }
    }
}
