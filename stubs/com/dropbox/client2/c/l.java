// Stand-in for the Dropbox client's app key pair, under its hidden name.
package com.dropbox.client2.c;

public class l extends k {
	public l(String key, String secret) {
		super(key, secret);
	}
}
