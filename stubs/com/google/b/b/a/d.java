// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the Drive service's builder.
package com.google.b.b.a;

public class d {
	private final com.google.b.a.b.a.a.b.a.a_2 credential;

	public d(com.google.b.a.a.a.a.a_2 transport, com.google.b.a.d.a.a_2 jsonFactory, com.google.b.a.b.a.a.b.a.a_2 credential) {
		this.credential = credential;
	}

	/** build the service */
	public a_2 a() {
		return new a_2(credential);
	}
}
