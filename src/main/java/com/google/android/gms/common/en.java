/*
 * Subclass of el that passes its byte array to the parent constructor and overrides b() with bytes
 * from i.a.
 */
package com.google.android.gms.common;

final class en extends el {

    en(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a("");
    }
}
