// Part of the stand-in for the old Dropbox Android client in stubs/: a failed read or write.
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
	public DropboxIOException(java.io.IOException cause) {
		super(String.valueOf(cause.getMessage()));
		initCause(cause);
	}
}
