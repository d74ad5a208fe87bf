package com.calbetro.safeboxsyncer.utils;

/**
 * Receives what a provider's worker does: its start, the progress of each item, and the result
 * with its data (the file list, or an error message).
 */
public interface ExchangeListener {
	void onStart();

	/**
	 * Item counts come first, then byte counts, unlike BaseProvider.showProgress.
	 */
	void onProgress(String item_type, String item, long items_done, long items_total, long bytes_done, long bytes_total);

	void onDone(int result, String[] data);
}
