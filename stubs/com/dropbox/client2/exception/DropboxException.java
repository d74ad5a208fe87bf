// Part of the stand-in for the old Dropbox Android client in stubs/: the base of its errors.
package com.dropbox.client2.exception;

/**
 * This is unchecked here, unlike the real client's checked DropboxException.
 */
public class DropboxException extends RuntimeException {
	public DropboxException(String message) {
		super(message);
	}
}
