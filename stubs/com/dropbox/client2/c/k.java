// Stand-in for the Dropbox client's OAuth1 access token pair, under its hidden name.
package com.dropbox.client2.c;

public class k {
	public final String a;
	public final String b;

	public k(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
