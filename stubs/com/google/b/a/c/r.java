// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the request factory, whose GET requests fetch
// a file's download URL.
package com.google.b.a.c;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class r {
	/** a GET request for the URL; o() runs it, and the answer's g() is its content */
	public s a(final i url) {
		return new s(url);
	}

	public static class s {
		private final i url;

		s(i url) {
			this.url = url;
		}

		public t o() throws IOException {
			return new t(new URL(url.url).openStream());
		}
	}

	public static class t {
		private final InputStream content;

		t(InputStream content) {
			this.content = content;
		}

		public InputStream g() {
			return content;
		}
	}
}
