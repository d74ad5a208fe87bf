/*
 * Receives a directory listing's outcome code together with the collected file paths.
 */
package com.calbetro.safeboxsyncer.ftp;

import java.util.ArrayList;

public interface DirContentCallback {
	void onResult(int result, ArrayList<String> contents);
}
