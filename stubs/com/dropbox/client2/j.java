// Stand-in for the Dropbox client's progress listener, under its hidden name: a(bytes, total).
package com.dropbox.client2;

public abstract class j {
	public abstract void a(long bytes, long total);
}
