// Stand-in for the Dropbox client's parse exception, under its hidden name. Nothing in the
// replacement parses a server answer, so it is never thrown; the code catches it.
package com.dropbox.client2.a;

public class d extends a_2 {
	public d(String message) {
		super(message);
	}
}
