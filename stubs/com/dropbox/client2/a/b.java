// Stand-in for the Dropbox client's I/O exception, under its hidden name.
package com.dropbox.client2.a;

public class b extends a_2 {
	public b(java.io.IOException cause) {
		super(String.valueOf(cause.getMessage()));
		initCause(cause);
	}
}
