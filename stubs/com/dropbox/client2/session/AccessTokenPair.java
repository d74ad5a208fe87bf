// Part of the stand-in for the old Dropbox Android client in stubs/: an OAuth1 access token pair.
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
