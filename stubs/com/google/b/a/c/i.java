// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a URL.
package com.google.b.a.c;

public class i {
	final String url;

	public i(String url) {
		this.url = url;
	}
}
