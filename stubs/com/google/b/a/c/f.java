// Part of the working replacement of the Google API client and Drive v2 service in stubs/, under
// the hidden names the code calls: file content, a type and a local file.
package com.google.b.a.c;

import java.io.File;

public class f {
	public final String type;
	public final File file;

	public f(String type, File file) {
		this.type = type;
		this.file = file;
	}
}
