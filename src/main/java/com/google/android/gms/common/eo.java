/*
 * Subclass of el that stores its given bytes through the parent constructor and takes b() from i.a
 * on a constant string.
 */
package com.google.android.gms.common;

final class eo extends el {

    eo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a("");
    }
}
