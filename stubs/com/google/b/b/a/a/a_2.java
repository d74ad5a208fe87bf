// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: the About answer.
package com.google.b.b.a.a;

public class a_2 {
	private final String rootFolderId;

	public a_2(String rootFolderId) {
		this.rootFolderId = rootFolderId;
	}

	/** the root folder's id */
	public String d() {
		return rootFolderId;
	}
}
