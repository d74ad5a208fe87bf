/*
 * Carries out one exchange on whatever thread runs it, reading the delete, upload and download
 * lists from the shared DropboxExchanger and passing progress, item counts and the final result
 * back through it. beginTask is called first, and endTask follows on success and on failure alike.
 * A success sends 200 with no data; a Dropbox error or missing local file sets
 * exchanger.errorMessage and sends 500 with that message.
 */
package com.calbetro.safeboxsyncer.dropbox;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Runs one exchange on a worker thread: deletions first, then uploads, then downloads, all in the
 * order the exchanger lists them. The first failure stops the rest.
 */
final class ExchangeThread implements Runnable {
	/**
	 * Shared with the upload and download listeners, which reach the exchanger through this field.
	 */
	final DropboxExchanger exchanger;

	ExchangeThread(DropboxExchanger exchanger) {
		this.exchanger = exchanger;
	}

	@Override
	public final void run() {
		try {
			// the exchange is ended before any error is handled
			try {
				exchanger.beginTask();

				if (exchanger.getDeletions() != null) {
					for(String fileToRemove: exchanger.getDeletions()) {
						Logger.log(exchanger.tag + " ExchangeThread removing " + fileToRemove);

						// Deletions have no byte progress, so 0 of 0 is shown.
						exchanger.showProgress(
								exchanger.getContext().getString(R.string.deletion_in_progress),
								new File(fileToRemove).getName(), 0, 0,
								exchanger.getTotalCount(), exchanger.getDoneCount());
						exchanger.dropboxApi.delete(fileToRemove);
						// Each item is advanced only after its own progress calls, so they carry
						// the count from before it.
						exchanger.advanceItem();
					}
				}

				if (exchanger.getUploads() != null) {
					Logger.log(exchanger.tag + " ExchangeThread uploading " + exchanger.getUploads().size() + " file(s)");
					for(String upl: exchanger.getUploads()) {
						// dest[1] is both the path under dest[0] and the Dropbox path, e.g.
						// "/sdcard/box;/notes/a.txt".
						String[] dest = upl.split(";");	// source_dir;file_path
						File toUpload = new File(dest[0], dest[1]);

						Logger.log(exchanger.tag + " ExchangeThread uploading " + toUpload.getName());
						// A missing local file throws FileNotFoundException and stops the exchange
						// with "File Not Found".
						FileInputStream fis = new FileInputStream(toUpload);
						try {
							// The returned request is kept on the exchanger. When it is null, no
							// progress is shown for the file, but the file is still counted as done.
							exchanger.currentUpload = exchanger.dropboxApi.putFileOverwriteRequest(dest[1], fis,
									toUpload.length(), new ExchangeUploadListener(this, toUpload));
							if(exchanger.currentUpload != null) {
								// These 0 and 100 calls bracket the upload, so the display starts
								// and ends at the ends of the bar whatever the listener reports in
								// between.
								exchanger.showProgress(
										exchanger.getContext().getString(R.string.upload_in_progress),
										toUpload.getName(), 0, 100,
										exchanger.getTotalCount(), exchanger.getDoneCount());
								exchanger.currentUpload.upload();	// wait for upload to finish
								exchanger.showProgress(
										exchanger.getContext().getString(R.string.upload_in_progress),
										toUpload.getName(), 100, 100,
										exchanger.getTotalCount(), exchanger.getDoneCount());
							}
						} finally {
							// Closes the stream even when the upload throws.
							IOUtils.closeQuietly(fis);
						}
						exchanger.advanceItem();
					}
				}

				if (exchanger.getDownloads() != null) {
					Logger.log(exchanger.tag + " ExchangeThread downloading " + exchanger.getDownloads().size() + " file(s)");
					for(String dwn: exchanger.getDownloads()) {
						String[] dest = dwn.split(";");	// destination_dir;file_path
						Logger.log(exchanger.tag + " ExchangeThread downloading " + dest[1]);
						File toDownload = new File(dest[0], dest[1]);
						// Creates the local folders; the result of mkdirs is not checked.
						toDownload.getParentFile().mkdirs(); // make sure to create parent dir
						exchanger.showProgress(
								exchanger.getContext().getString(R.string.download_in_progress),
								toDownload.getName(), 0, 100,
								exchanger.getTotalCount(), exchanger.getDoneCount());
						DropboxExchanger.download(exchanger.dropboxApi, dest[1], toDownload, new ExchangeDownloadListener(this, toDownload));
						exchanger.advanceItem();
					}
				}

				// On success the result is sent before endTask runs; on failure endTask has
				// already run when the result is sent.
				exchanger.sendResult(200, null);
			} finally {
				exchanger.endTask();
			}
			// Skips the failure result below.
			return;
		} catch (DropboxUnlinkedException e) {
			Logger.log(e);
			exchanger.errorMessage = "Session wasn't properly authenticated or user unlinked";
		} catch (DropboxPartialFileException e) {
			Logger.log(e);
			exchanger.errorMessage = "Download canceled";
		} catch (DropboxServerException e) {
			Logger.log(e);
			// Server responded with an error code
			if (e.error != 304
			&&  e.error != 401
			&&  e.error != 403
			&&  e.error != 404
			&&  e.error != 406
			&&  e.error != 415) {	}

			// The server's user-facing text is preferred; otherwise the raw error and status are
			// joined, e.g. "x(404)".
			exchanger.errorMessage = e.body.userError;
			if (exchanger.errorMessage==null)
				exchanger.errorMessage = e.body.error + "(" + e.error + ")";
		} catch (DropboxIOException e) {
			Logger.log(e);
			exchanger.errorMessage = "Network error. Try again.";
		} catch (DropboxParseException e) {
			Logger.log(e);
			exchanger.errorMessage = "Dropbox error. Try again.";
		} catch (DropboxException e) {
			Logger.log(e);
			exchanger.errorMessage = "Unknown error. Try again.";
		} catch (FileNotFoundException e) {
			Logger.log(e);
			exchanger.errorMessage = "File Not Found";
		}
		if (exchanger.errorMessage != null)
			Logger.log(exchanger.tag + " ExchangeThread mErrorMsg=" + exchanger.errorMessage);
		
		// Reached only through a catch, each of which has set errorMessage.
		exchanger.sendResult(500, new String[] { exchanger.errorMessage });
	}
}
