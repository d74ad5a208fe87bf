// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: a parent reference.
package com.google.b.b.a.a;

public class q {
	private String id;

	/** set the parent's id */
	public q a(String id) {
		this.id = id;
		return this;
	}

	/** the parent's id */
	public String d() {
		return id;
	}
}
