// Part of the stand-in for the old Dropbox Android client in stubs/: an OAuth1 access token pair.
package com.dropbox.client2.session;

public class AccessTokenPair {
	public final String key;
	public final String secret;

	public AccessTokenPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
