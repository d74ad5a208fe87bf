/*
 * Runs a batch of Dropbox deletions, then uploads, then downloads on a background thread, stopping
 * at the first failure, and drives the progress panel held in the static
 * SafeboxDropboxActivity.viewHolder. The constructor sizes the panel from the combined item count,
 * showing the overall n-of-m text and item bar only for more than one item. Upload and download
 * listeners feed byte progress back through postProgress, and onProgressUpdate renders it together
 * with doneCount. onPostExecute hides the panel and reports 200 or 500, with the error message, to
 * the PutFilesListener.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.SafeboxDropboxActivity;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public final class DropboxPutFilesTask extends AsyncTask {
	private ArrayList<String> deleteList;
	private ArrayList<String> uploadList;
	private ArrayList<String> downloadList;
	private PutFilesListener listener;
	private Context context;
	private final DropboxAPI<?> client;
	/**
	 * Written on the worker thread and read in onProgressUpdate on the UI thread.
	 */
	private int doneCount;
	private int totalCount;
	/**
	 * Changed by the worker as each phase starts; the title shown is whatever phase is current
	 * when a progress update is rendered.
	 */
	private int titleRes;
	private String errorMsg; // error while async task is running
	/**
	 * Replaced by the request of each file as it is uploaded.
	 */
	private DropboxAPI.UploadRequest currentUpload;

	public DropboxPutFilesTask(Context context, DropboxAPI<?> client, ArrayList<String> deleteList,
							   ArrayList<String> uploadList, ArrayList<String> downloadList, PutFilesListener listener) {
		super();
		this.deleteList = null;	// paths
		this.uploadList = null;	// source_dir;dest_file
		this.downloadList = null;// dest_dir;source_file
		this.listener = null;
		titleRes = R.string.files_exchange;
		errorMsg = null;

		Logger.log(logTag + ".SafeboxDropboxPutFilesAsyncTask()"
										+ " delete.size=" + (deleteList == null ? "null" : deleteList.size())
										+ "; upload.size=" + (uploadList == null ? "null" : uploadList.size())
										+ "; download.size=" + (downloadList == null ? "null" : downloadList.size()));

		this.context = context;
		this.client = client;
		this.deleteList = deleteList;
		this.uploadList = uploadList;
		this.downloadList = downloadList;
		this. listener = listener;

		// Null lists count as zero, e.g. 2 deletions, no uploads and 3 downloads give 5.
		int _totalCount = this.deleteList==null ? 0:this.deleteList.size();
		_totalCount += this.uploadList==null ? 0:this.uploadList.size();
		_totalCount += this.downloadList==null ? 0:this.downloadList.size();
		totalCount = _totalCount;
		// The constructor touches views, so it has to run on the UI thread.
		SafeboxDropboxActivity.viewHolder.container.setVisibility(View.VISIBLE);
		SafeboxDropboxActivity.viewHolder.progressBar.setProgress(0);
		// progressBar shows the current file as a percentage; loadingBar counts finished items.
		SafeboxDropboxActivity.viewHolder.progressBar.setMax(100);
		// With zero or one item the n-of-m text and item bar are hidden, and onProgressUpdate
		// skips them too.
		if (_totalCount>1) {
			SafeboxDropboxActivity.viewHolder.statusText.setVisibility(View.VISIBLE);
			SafeboxDropboxActivity.viewHolder.loadingBar.setVisibility(View.VISIBLE);
			SafeboxDropboxActivity.viewHolder.loadingBar.setProgress(0);
			SafeboxDropboxActivity.viewHolder.loadingBar.setMax(_totalCount);
		} else {
			SafeboxDropboxActivity.viewHolder.statusText.setVisibility(View.GONE);
			SafeboxDropboxActivity.viewHolder.loadingBar.setVisibility(View.GONE);
		}
	}

	// lets the transfer listeners report progress from outside the task
	final void postProgress(String[] progress) {
		// publishProgress is protected in AsyncTask, so the listener classes reach it only through
		// here, from within the transfers running on the worker thread.
		publishProgress(progress);
	}

	@Override
	protected final Object doInBackground(Object... progress) {
		return runTransfers();
	}

	@Override
	protected final void onPostExecute(Object result_) {
		Integer result = (Integer) result_;
		Logger.log(logTag + ".onPostExecute() result="
				+ result);

		// Hidden on success and failure alike.
		SafeboxDropboxActivity.viewHolder.container.setVisibility(View.GONE);

		// errorMsg is still null when every item succeeded.
		if(listener!=null)
			listener.onFinished(result, errorMsg);
	}

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final void onProgressUpdate(Object... progress_) {
		// As with any publishProgress here, the array must be a String[] of file name and
		// percentage.
		String[] progress = (String[]) progress_;

		SafeboxDropboxActivity.viewHolder.titleText.setText(titleRes);
		// The second element is a whole percentage as text, e.g. "25" sets the bar to 25 of 100.
		SafeboxDropboxActivity.viewHolder.progressBar.setProgress(Integer.valueOf(progress[1]));
		if (totalCount>1) {
			// Shows the item in progress counting from 1, e.g. 2 items done of 5 shows 3 of 5.
			SafeboxDropboxActivity.viewHolder.statusText.setText(
					String.format(context.getString(R.string.total_progress_n_of_m),
							doneCount + 1, totalCount));
			SafeboxDropboxActivity.viewHolder.loadingBar.setProgress(doneCount);
		}
	}

	final static String logTag = "SafeboxDropboxPutFilesAsyncTask";
    private Integer runTransfers() {
        Logger.log(logTag + ".doInBackground()");
        try {
			doneCount = 0;	// count of processed files
			if(deleteList!=null) {
				titleRes = R.string.deletion_in_progress;
				for(String fileToRemove: deleteList) {
					Logger.log(logTag + ".doInBackground() removing " + fileToRemove);

					// Deletions report no byte progress, so the bar is left at 0.
					publishProgress(new String[] { new File(fileToRemove).getName(), "0" });
					client.delete(fileToRemove);
					doneCount++;
				}
			}

			if(uploadList!=null) {
				titleRes = R.string.upload_in_progress;
				Logger.log(logTag + ".doInBackground() uploading " + uploadList.size()
						+ " file(s)");
				for(String upl: uploadList) {
					// dest[1] is both the path under dest[0] locally and the Dropbox path, e.g.
					// "/sdcard/box;/notes/a.txt" reads /sdcard/box/notes/a.txt and writes
					// /notes/a.txt.
					String[] dest = upl.split(";");	// source_dir;file_path
					File toUpload = new File(dest[0], dest[1]);

					Logger.log(logTag + ".doInBackground() uploading " + toUpload.getName());
					// A missing local file throws FileNotFoundException, which ends the whole
					// batch as "File Not Found".
					FileInputStream fis = new FileInputStream(toUpload);
					try {
						currentUpload = client.putFileOverwriteRequest(dest[1], fis,
								toUpload.length(), new PutFilesUploadListener(this, toUpload));
						// A null request sends nothing and shows no progress, but the item is
						// still counted as done.
						if(currentUpload!=null) {
							publishProgress(new String[] { toUpload.getName(), "0" });
							currentUpload.upload();	// wait for upload to finish
							publishProgress(new String[] { toUpload.getName(), "100" });
						}
					} finally {
						// Closes the stream even if the upload throws.
						IOUtils.closeQuietly(fis);
					}
					doneCount++;
				}
			}
			
			if(downloadList!=null) {
				titleRes = R.string.download_in_progress;
				Logger.log(logTag + ".doInBackground() downloading " + downloadList.size()
						+ " file(s)");
				for(String dwn: downloadList) {
					String[] dest = dwn.split(";");	// destination_dir;file_path
					Logger.log(logTag + ".doInBackground() downloading " + dest[1]);
					File toDownload = new File(dest[0], dest[1]);
					// mkdirs makes the local folders for the target; its result is not checked.
					toDownload.getParentFile().mkdirs();	// make sure to create parent dir
					publishProgress(new String[] { toDownload.getName(), "0" });
					DropboxExchanger.download(client, dest[1], toDownload, new PutFilesDownloadListener(this, toDownload));
					doneCount++;
				}
			}

			// Reached only when every phase finished without an exception.
			return 200;
		} catch (DropboxUnlinkedException e) {
			Logger.log(e);
			errorMsg = "Session wasn't properly authenticated or user unlinked";
		} catch (DropboxPartialFileException e) {
			Logger.log(e);
			errorMsg = "Download canceled";
		} catch (DropboxServerException e) {
			Logger.log(e);// Server responded with an error code
			if (e.error != 304
			&&  e.error != 401
			&&  e.error != 403
			&&  e.error != 404
			&&  e.error != 406
			&&  e.error != 415) { }

			errorMsg = e.body.userError;
			if (errorMsg==null)
				errorMsg = e.body.error + "("+e.error+")";
		} catch (DropboxIOException e) {
			Logger.log(e);
			errorMsg = "Network error. Try again.";
		} catch (DropboxParseException e) {
			Logger.log(e);
			errorMsg = "Dropbox error. Try again.";
		} catch (DropboxException e) {
			Logger.log(e);
			errorMsg = "Unknown error. Try again.";
		} catch (FileNotFoundException e) {
			Logger.log(e);
			errorMsg = "File Not Found";
		}
		if (errorMsg != null)
			Logger.log(logTag + ".doInBackground() mErrorMsg=" + errorMsg);
		// The message set in a catch reaches the listener in onPostExecute.
		return 500;
	}
}
