/*
 * Holds the bytes from subclasses' b() behind a weak reference, calling b() again whenever the
 * garbage collector has cleared them.
 */
package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class el extends i {
    /**
     * Shared empty reference, so the first a() call always misses.
     */
    private static final WeakReference<byte[]> b = new WeakReference<byte[]>(null);
    private WeakReference<byte[]> a = b;

    el(byte[] bytes) {
        super(bytes);
    }

    // Builds the bytes on demand and keeps them only weakly cached.
    @Override
    final byte[] a() {
        byte[] bArray;
        synchronized (this) {
            bArray = this.a.get();
            // Null on first use or after the garbage collector cleared it.
            if (bArray == null) {
                bArray = b();
                this.a = new WeakReference<byte[]>(bArray);
            }
        }
        return bArray;
    }

    protected abstract byte[] b();
}
