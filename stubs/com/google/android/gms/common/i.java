// Stand-in for the missing base class of the com.google.android.gms.common byte holders: just the
// members they use, so they compile. Their data stays empty.
package com.google.android.gms.common;

abstract class i {
	i(byte[] bytes) {
	}

	abstract byte[] a();

	static byte[] a(String data) {
		return data.getBytes();
	}
}
