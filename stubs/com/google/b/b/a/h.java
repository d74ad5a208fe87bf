// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a files list request, with its query and page token.
package com.google.b.b.a;

import java.io.IOException;

import com.google.b.b.a.a.p;

public class h extends e<p> {
	private final a_2 service;
	private String query;
	private String pageToken;

	h(a_2 service) {
		this.service = service;
	}

	/** set the query */
	public h a(String query) {
		this.query = query;
		return this;
	}

	/** set the page token */
	public h b(String pageToken) {
		this.pageToken = pageToken;
		return this;
	}

	/** the page token */
	public String f() {
		return pageToken;
	}

	@Override
	public p d() throws IOException {
		return new p(service.list(query));
	}
}
