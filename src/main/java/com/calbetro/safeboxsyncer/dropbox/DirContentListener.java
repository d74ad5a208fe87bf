/*
 * Callback that receives the result code and file paths from a directory listing.
 */
package com.calbetro.safeboxsyncer.dropbox;

import java.util.ArrayList;

public interface DirContentListener {
	public void onContentLoaded(int result, ArrayList<String> files);
}
