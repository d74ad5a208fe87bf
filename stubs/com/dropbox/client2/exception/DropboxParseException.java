// Part of the stand-in for the old Dropbox Android client in stubs/: an unreadable server answer.
// Nothing in the replacement parses a server answer, so it is never thrown; the code catches it.
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
	public DropboxParseException(String message) {
		super(message);
	}
}
