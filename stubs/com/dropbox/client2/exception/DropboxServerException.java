// Part of the stand-in for the old Dropbox Android client in stubs/: the server's error, with the
// HTTP status and the server's error body (its name, and the message for the user).
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
	public final int error;
	public final Error body;

	public DropboxServerException(int status, String error, String userError) {
		super(error + " (" + status + ")");
		this.error = status;
		this.body = new Error(error, userError);
	}

	public static final class Error {
		public final String error;
		public final String userError;

		Error(String error, String userError) {
			this.error = error;
			this.userError = userError;
		}
	}
}
