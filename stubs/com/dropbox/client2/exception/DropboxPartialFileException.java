// Part of the stand-in for the old Dropbox Android client in stubs/: a transfer cut short. The
// replacement cancels no transfer, so it is never thrown; the code catches it.
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
	public DropboxPartialFileException(String message) {
		super(message);
	}
}
