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
 * order the session lists them. The first failure stops the rest.
 */
final class ExchangeThread implements Runnable {
	final DropboxExchanger session;

	ExchangeThread(DropboxExchanger session) {
		this.session = session;
	}

	@Override
	public final void run() {
		try {
			// the exchange is ended before any error is handled
			try {
				session.beginTask();

				if (session.getDeletions() != null) {
					for(String fileToRemove: session.getDeletions()) {
						Logger.log(session.tag + " ExchangeThread removing " + fileToRemove);

						session.showProgress(
								session.getContext().getString(R.string.deletion_in_progress),
								new File(fileToRemove).getName(), 0, 0,
								session.getTotalCount(), session.getDoneCount());
						// The item is counted only after the call returns, so a throw leaves the
						// done count at the items that finished.
						session.dropboxApi.delete(fileToRemove);
						session.advanceItem();
					}
				}

				if (session.getUploads() != null) {
					Logger.log(session.tag + " ExchangeThread uploading " + session.getUploads().size() + " file(s)");
					for(String upl: session.getUploads()) {
						// Each entry must hold a ';'. With no ';' there is no dest[1] and the
						// split throws outside the catches below. dest[1] is both the local path
						// under dest[0] and the remote path.
						String[] dest = upl.split(";");	// source_dir;file_path
						File toUpload = new File(dest[0], dest[1]);

						Logger.log(session.tag + " ExchangeThread uploading " + toUpload.getName());
						FileInputStream fis = new FileInputStream(toUpload);
						try {
							// The returned request is kept on the session. When it is null, no
							// progress is shown for the file, but the file is still counted as done.
							session.currentUpload = session.dropboxApi.putFileOverwriteRequest(dest[1], fis,
									toUpload.length(), new ExchangeUploadListener(this, toUpload));
							if(session.currentUpload != null) {
								session.showProgress(
										session.getContext().getString(R.string.upload_in_progress),
										toUpload.getName(), 0, 100,
										session.getTotalCount(), session.getDoneCount());
								// Blocks until the upload completes, so the 100% report and the count
								// come only after the transfer.
								session.currentUpload.upload();	// wait for upload to finish
								session.showProgress(
										session.getContext().getString(R.string.upload_in_progress),
										toUpload.getName(), 100, 100,
										session.getTotalCount(), session.getDoneCount());
							}
						} finally {
							IOUtils.closeQuietly(fis);
						}
						session.advanceItem();
					}
				}

				if (session.getDownloads() != null) {
					Logger.log(session.tag + " ExchangeThread downloading " + session.getDownloads().size() + " file(s)");
					for(String dwn: session.getDownloads()) {
						String[] dest = dwn.split(";");	// destination_dir;file_path
						Logger.log(session.tag + " ExchangeThread downloading " + dest[1]);
						File toDownload = new File(dest[0], dest[1]);
						// The parent dir is created first because FileOutputStream throws
						// FileNotFoundException when the directory is missing.
						toDownload.getParentFile().mkdirs(); // make sure to create parent dir
						session.showProgress(
								session.getContext().getString(R.string.download_in_progress),
								toDownload.getName(), 0, 100,
								session.getTotalCount(), session.getDoneCount());
						// Written beside the local file and renamed over it once complete, so a
						// failed download keeps the old copy.
						File partFile = new File(toDownload.getPath() + ".part");
						FileOutputStream fos = new FileOutputStream(partFile);
						try {
							session.dropboxApi.getFile(dest[1], fos, new ExchangeDownloadListener(this, toDownload));
						} catch (DropboxException e) {
							partFile.delete();
							throw e;
						} finally {
							IOUtils.closeQuietly(fos);
						}
						if (!partFile.renameTo(toDownload))
							throw new FileNotFoundException(toDownload.getPath());
						session.advanceItem();
					}
				}

				// Reached only when every item succeeded. reportResult(500) below runs only when a
				// catch set errorMsg, because success returns first.
				session.sendResult(200, null);
			} finally {
				session.endTask();
			}
			return;
		} catch (DropboxUnlinkedException e) {
			Logger.log(e);
			session.errorMessage = "Session wasn't properly authenticated or user unlinked";
		} catch (DropboxPartialFileException e) {
			Logger.log(e);
			session.errorMessage = "Download canceled";
		} catch (DropboxServerException e) {
			Logger.log(e);
			// Server responded with an error code
			if (e.error != 304
			&&  e.error != 401
			&&  e.error != 403
			&&  e.error != 404
			&&  e.error != 406
			&&  e.error != 415) {	}

			session.errorMessage = e.body.userError;
			if (session.errorMessage==null)
				session.errorMessage = e.body.error + "(" + e.error + ")";
		} catch (DropboxIOException e) {
			Logger.log(e);
			session.errorMessage = "Network error. Try again.";
		} catch (DropboxParseException e) {
			Logger.log(e);
			session.errorMessage = "Dropbox error. Try again.";
		} catch (DropboxException e) {
			Logger.log(e);
			session.errorMessage = "Unknown error. Try again.";
		} catch (FileNotFoundException e) {
			Logger.log(e);
			session.errorMessage = "File Not Found";
		}
		if (session.errorMessage != null)
			Logger.log(session.tag + " ExchangeThread mErrorMsg=" + session.errorMessage);
		
		// The 500 report always carries a message here, because every catch above sets errorMsg.
		session.sendResult(500, new String[] { session.errorMessage });
	}
}
