/*
 * Another el subclass whose b() builds the bytes for el's weak cache.
 */
package com.google.android.gms.common;

final class ej extends el {
    ej(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a(""); }
}
