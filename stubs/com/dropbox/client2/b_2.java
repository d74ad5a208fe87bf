// Stand-in for the Dropbox client's account info, under its hidden name: b is the display name.
package com.dropbox.client2;

public class b_2 {
	public final String b;

	b_2(String displayName) {
		this.b = displayName;
	}
}
