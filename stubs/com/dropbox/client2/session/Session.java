// Part of the stand-in for the old Dropbox Android client in stubs/: a session's access type.
package com.dropbox.client2.session;

public interface Session {
	/**
	 * Only APP_FOLDER here; the real client's enum also has DROPBOX.
	 */
	enum AccessType {
		APP_FOLDER
	}
}
