// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a file list page.
package com.google.b.b.a.a;

import java.util.List;

public class p {
	private final List<i> items;

	public p(List<i> items) {
		this.items = items;
	}

	/** the files */
	public List<i> d() {
		return items;
	}

	/** the next page's token: the replacement answers in one page */
	public String e() {
		return null;
	}
}
