/*
 * el subclass; b() computes bytes from i.a, which el.a() caches weakly.
 */
package com.google.android.gms.common;

final class ek extends el {
    ek(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a(""); }
}
