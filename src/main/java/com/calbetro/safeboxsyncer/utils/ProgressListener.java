package com.calbetro.safeboxsyncer.utils;

import java.io.File;

/**
 * Receives how many bytes of a file have been sent so far.
 */
public interface ProgressListener {
	/**
	 * bytes is a running total for the file, not the last chunk.
	 */
	void onProgress(File file, long bytes);
}
