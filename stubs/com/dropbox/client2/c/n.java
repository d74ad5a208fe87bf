// Stand-in for the Dropbox client's access type, under its hidden name.
package com.dropbox.client2.c;

public enum n {
	APP_FOLDER
}
