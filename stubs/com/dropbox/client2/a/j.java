// Stand-in for the Dropbox client's unlinked-session exception, under its hidden name.
package com.dropbox.client2.a;

public class j extends a_2 {
	public j() {
		super("unlinked");
	}
}
