/*
 * Subclass of el that forwards its bytes to the parent constructor and returns i.a's result from
 * b().
 */
package com.google.android.gms.common;

final class ew extends el {

    ew(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return i.a("");
    }
}
