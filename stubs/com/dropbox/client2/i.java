// Stand-in for the Dropbox client's upload request, under its hidden name: a() uploads, reporting
// progress, into the replacement's folder.
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class i {
	private final File target;
	private final InputStream in;
	private final long length;
	private final j listener;

	i(File target, InputStream in, long length, j listener) {
		this.target = target;
		this.in = in;
		this.length = length;
		this.listener = listener;
	}

	public void a() {
		target.getParentFile().mkdirs();
		try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
			a_2.copy(source, out, length, listener);
		} catch (IOException e) {
			throw new com.dropbox.client2.a.b(e);
		}
	}
}
