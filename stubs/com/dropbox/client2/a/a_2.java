// Stand-in for the Dropbox client's base exception, under its hidden name (part of the working
// replacement of the Dropbox client in stubs/).
package com.dropbox.client2.a;

public class a_2 extends RuntimeException {
	public a_2(String message) {
		super(message);
	}
}
