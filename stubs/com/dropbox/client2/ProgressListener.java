// Part of the stand-in for the old Dropbox Android client in stubs/: hears how many of the total
// bytes a transfer has moved.
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);
}
