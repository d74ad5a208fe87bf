/*
 * Receives GetDirContentTask's result code, 200 or 500, and the collected remote file paths.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

import java.util.ArrayList;

public interface DirContentListener {
	void onResult(final int code, final ArrayList<String> fileNames);
}
