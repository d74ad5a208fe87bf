package com.calbetro.safeboxsyncer.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A cloud provider that lists a remote folder or exchanges files on a worker thread, reporting to
 * an ExchangeListener. The service id tells the providers apart: 1 Dropbox, 3 Google Drive, 5 Box.
 */
public abstract class BaseProvider {
	/**
	 * Prefixes every log line below; it is public and can be changed.
	 */
	public String tag = "CloudExchange";
	private final Context context;
	private final int serviceId;
	private ExchangeListener listener;
	/**
	 * The getter returns this list itself, so callers read and fill it in place.
	 */
	private final List<String> fileList = new ArrayList<String>();
	private String dirPath;
	private List<String> deletions;
	private List<String> uploads;
	private List<String> downloads;
	private int totalCount;
	private int doneCount;

	protected BaseProvider(Context context, int serviceId) {
		this.context = context;
		this.serviceId = serviceId;
	}

	public abstract void startGetDirContents(String dirPath, ExchangeListener listener);

	public abstract void startExchange(List<String> deletions, List<String> uploads, List<String> downloads, ExchangeListener listener);

	/** Whether the provider is linked to its account. */
	public abstract boolean isConnected();

	/** Whether the provider can work now; when not, it has already sent a 500 result. */
	protected abstract boolean initAndCheckConnection();

	public final int getServiceId() {
		return serviceId;
	}

	public final Context getContext() {
		return context;
	}

	public final void setListener(ExchangeListener listener) {
		this.listener = listener;
	}

	public final List<String> getFileList() {
		return fileList;
	}

	public final String getDirPath() {
		return dirPath;
	}

	public final List<String> getDeletions() {
		return deletions;
	}

	public final List<String> getUploads() {
		return uploads;
	}

	public final List<String> getDownloads() {
		return downloads;
	}

	public final int getTotalCount() {
		return totalCount;
	}

	public final int getDoneCount() {
		return doneCount;
	}

	/** Starts the worker that lists dirPath. */
	protected final void startDirThread(Thread worker, String dirPath) {
		// Fields set before start() are visible to the worker, since start happens-before its run.
		this.dirPath = dirPath;
		worker.start();
	}

	/** Starts the worker that applies the three lists; a null list counts as empty. */
	protected final void startExchangeThread(Thread worker, List<String> deletions, List<String> uploads, List<String> downloads) {
		this.deletions = deletions;
		this.uploads = uploads;
		this.downloads = downloads;
		// Example: 2 deletions, null uploads and 3 downloads give totalCount 5.
		totalCount = (deletions == null ? 0 : deletions.size()) + (uploads == null ? 0 : uploads.size())
				+ (downloads == null ? 0 : downloads.size());
		// Reset, so a later exchange counts from zero again.
		doneCount = 0;
		worker.start();
	}

	/** The worker's run begins: the listener hears onStart. */
	public final void beginTask() {
		Logger.log(tag + ".beginTask()");
		// A null listener is allowed; the event is then dropped.
		if (listener != null) {
			listener.onStart();
		}
	}

	/** The worker's run ends, whatever its result. */
	public final void endTask() {
		Logger.log(tag + ".endTask()");
	}

	/**
	 * Counts one finished item toward totalCount.
	 */
	public final void advanceItem() {
		doneCount++;
	}

	/**
	 * The parameter order differs from the listener's. Here bytes come before items, and
	 * itemsTotal before itemsDone; they are reordered on the way.
	 */
	public final void showProgress(String type, String item, long bytesDone, long bytesTotal, long itemsTotal, long itemsDone) {
		if (listener != null) {
			listener.onProgress(type, item, itemsDone, itemsTotal, bytesDone, bytesTotal);
		}
	}

	/**
	 * With no listener set, the result is only logged.
	 */
	public final void sendResult(int result, String[] data) {
		Logger.log(tag + ".sendResult() result=" + result);
		if (listener != null) {
			listener.onDone(result, data);
		}
	}
}
