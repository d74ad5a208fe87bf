/*
 * Concrete el subclass; its b() produces the bytes that el.a() caches.
 */
package com.google.android.gms.common;

final class eb extends el {
    eb(byte[] bytes) { super(bytes); }
    @Override
    protected final byte[] b() { return i.a(""); }
}
