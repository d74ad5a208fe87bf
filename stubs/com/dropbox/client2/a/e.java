// Stand-in for the Dropbox client's partial-file exception, under its hidden name. The
// replacement cancels no transfer, so it is never thrown; the code catches it.
package com.dropbox.client2.a;

public class e extends a_2 {
	public e(String message) {
		super(message);
	}
}
