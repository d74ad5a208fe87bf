// Part of the stand-in for the old Dropbox Android client in stubs/: the session is not linked.
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException() {
		super("unlinked");
	}
}
