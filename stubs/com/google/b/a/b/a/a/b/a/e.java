// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the credential's auth I/O error.
package com.google.b.a.b.a.a.b.a;

import java.io.IOException;

public class e extends IOException {
	public e(String message) {
		super(message);
	}
}
