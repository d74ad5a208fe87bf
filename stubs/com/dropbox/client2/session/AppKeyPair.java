// Part of the stand-in for the old Dropbox Android client in stubs/: the app's key and secret.
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
