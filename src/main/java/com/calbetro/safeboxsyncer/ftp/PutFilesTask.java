/*
 * Runs one FTP session on a background thread. It deletes, uploads and downloads files under the
 * configured remote directory, in that order, and shows progress in SafeboxFTPActivity's shared
 * static progress views. The constructor sizes the bars and touches views, so it must run on the
 * UI thread. doInBackground connects, logs in, enters the remote directory and works through each
 * non-null list, publishing file-name and percent pairs. onProgressUpdate redraws the bars from
 * those pairs plus completedCount. onPostExecute hides the progress views and hands the result
 * code to the listener.
 */
package com.calbetro.safeboxsyncer.ftp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.SafeboxFTPActivity;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * SafeboxFTPPutFilesAsyncTask
 * deletes, uploads and downloads files on the FTP server and shows the
 * progress in SafeboxFTPActivity.
 * result: 200 on success, otherwise a code telling at which step it failed
 * 
 */

public final class PutFilesTask extends AsyncTask<Object, String, Integer> {
	private ArrayList<String> deleteList = null;
	private ArrayList<String> uploadList = null;
	private ArrayList<String> downloadList = null;
	private PutFilesListener listener = null;
	/**
	 * Connection settings; they also perform the login and give the remote directory that every
	 * path is resolved against.
	 */
	private FtpSettings params;
	private FTPClient ftpClient;
	private Context context;
	/**
	 * Progress title: the worker thread switches it for each phase, and onProgressUpdate reads it.
	 */
	private int messageResId = R.string.files_exchange;
	/**
	 * The sum of the three list sizes, where a null list counts as 0.
	 */
	private int totalCount;
	/**
	 * The worker increments this after each finished item; onProgressUpdate reads it for the
	 * overall bar.
	 */
	private int completedCount;

	/**
	 * SafeboxFTPPutFilesAsyncTask constructor
	 * 
	 * @param context
	 *            - parent context
	 * @param params
	 *            - FTP connect parameters
	 * @param deleteList
	 *            - list of files to be deleted on ftp server
	 * @param uploadList
	 *            - list of "localDir;relativePath" entries to be uploaded to ftp server
	 * @param downloadList
	 *            - list of "localDir;relativePath" entries to be downloaded from ftp server
	 * @param listener
	 *            - callback listener
	 */
	public PutFilesTask(Context context, FtpSettings params, ArrayList<String> deleteList, ArrayList<String> uploadList,
			ArrayList<String> downloadList, PutFilesListener listener) {
		Logger
				.log("SafeboxFTPPutFilesAsyncTask.SafeboxFTPPutFilesAsyncTask() delete.size="
						+ (deleteList == null ? "null" : deleteList.size())
						+ "; upload.size="
						+ (uploadList == null ? "null" : uploadList.size())
						+ "; download.size=" + (downloadList == null ? "null" : downloadList.size()));

		this.context = context;
		this.params = params;
		this.deleteList = deleteList;
		this.uploadList = uploadList;
		this.downloadList = downloadList;
		this.listener = listener;

		totalCount = (deleteList == null ? 0 : deleteList.size()) + (uploadList == null ? 0 : uploadList.size())
				+ (downloadList == null ? 0 : downloadList.size());
		SafeboxFTPActivity.progress.progressLayout.setVisibility(View.VISIBLE);
		SafeboxFTPActivity.progress.progressBarOne.setProgress(0);
		SafeboxFTPActivity.progress.progressBarOne.setMax(100);
		// The overall bar appears only for more than one item; for example, 2 deletes and 1 upload
		// give it a maximum of 3.
		if (totalCount > 1) {
			SafeboxFTPActivity.progress.progressTitleAll.setVisibility(View.VISIBLE);
			SafeboxFTPActivity.progress.progressBarAll.setVisibility(View.VISIBLE);
			SafeboxFTPActivity.progress.progressBarAll.setProgress(0);
			SafeboxFTPActivity.progress.progressBarAll.setMax(totalCount);
		} else {
			SafeboxFTPActivity.progress.progressTitleAll.setVisibility(View.GONE);
			SafeboxFTPActivity.progress.progressBarAll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPreExecute() {
		Logger.log("SafeboxFTPPutFilesAsyncTask.onPreExecute()");
	}

	@Override
	protected Integer doInBackground(Object... none) {
		Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground()");

		// An empty SSL protocol means plain FTP; any other value gives FTPS with that protocol.
		if (TextUtils.isEmpty(params.sslProtocol)) {
			ftpClient = new FTPClient();
		} else {
			ftpClient = new FTPSClient(params.sslProtocol);
		}

		boolean result = true;
		// returnCode is set before each step and is returned if that step fails
		int returnCode = 501;
		// Codes in order: 501 connect, 502 login, 599 file type and mode, 503 remote directory,
		// 505 deletes, 506 uploads, 507 downloads. Reaching the end sets 200.
		try {
			try {
				ftpClient.connect(params.host, params.port);
				returnCode = 502;
				result = params.login(ftpClient);
				if (!result) {
					throw new Exception("Can not login to FTP with username '" + params.username + "'");
				}

				returnCode = 599;
				// Binary mode keeps file bytes unchanged in both directions; the settings choose
				// passive or active mode.
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				if (params.passiveMode) {
					ftpClient.enterLocalPassiveMode();
				} else {
					ftpClient.enterLocalActiveMode();
				}

				completedCount = 0;
				returnCode = 503;
				// If the remote directory cannot be entered, one MKD creates it; parent levels are
				// not created here.
				if (!(result = ftpClient.changeWorkingDirectory(params.remoteDir))) {
					result = FTPReply.isPositiveCompletion(ftpClient.mkd(params.remoteDir));

					if (!result) {
						throw new Exception("Can not create app dir '" + params.remoteDir + "'");
					}
				}

				if (deleteList != null) {
					returnCode = 505;
					messageResId = R.string.deletion_in_progress;

					for (String file : deleteList) {
						// Entries are paths relative to the remote directory. deletePath removes a
						// plain file or a whole directory tree.
						File serverFile = new File(params.remoteDir, file);
						Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground() removing " + serverFile.toString());
						publishProgress(serverFile.getName(), "0");
						deletePath(serverFile.toString());
						completedCount++;
					}
				}

				if (uploadList != null) {
					returnCode = 506;
					messageResId = R.string.upload_in_progress;
					Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground() uploading " + uploadList.size() + " file(s)");

					for (String file : uploadList) {
						// Each entry has the form "localDir;relativePath". For example,
						// "/sdcard/box;docs/a.txt" maps to the local file /sdcard/box/docs/a.txt
						// and the server file remoteDir/docs/a.txt. An entry without ';' throws,
						// and the session ends with 506.
						String[] values = file.split(";");
						File localPath = new File(values[0], values[1]);

						File serverFile = new File(params.remoteDir, values[1]);
						Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground() uploading to " + serverFile.toString());
						publishProgress(localPath.getName(), "0");

						// Creates any missing server directories and enters them before the store.
						ensureDirectory(serverFile.getParent().toString());
						FileInputStream in = new FileInputStream(localPath);
						OutputStream out = null;
						try {
							out = ftpClient.storeFileStream(serverFile.toString());
							byte[] buffer = new byte[8 * 1024];
							long count = 0;
							int n = 0;
							long length = localPath.length();
							while ((n = in.read(buffer)) > 0) {
								count += n;
								out.write(buffer, 0, n);
								// Percent is bytes sent divided by file length; for example, 4096
								// of 16384 bytes gives 25.
								int percentComplete = (int) ((float) count / (float) length * 100);
								publishProgress(localPath.getName(), String.valueOf(percentComplete));
							}
							in.close();
							out.close();
						} finally {
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(out);
						}
						// commons-net needs this after a stream transfer to read the server's
						// final reply before the next command.
						ftpClient.completePendingCommand();

						publishProgress(localPath.getName(), "100");
						completedCount++;
					}
				}

				if (downloadList != null) {
					returnCode = 507;
					messageResId = R.string.download_in_progress;
					Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground() downloading " + downloadList.size()
							+ " file(s)");

					for (String file : downloadList) {
						String[] values = file.split(";");
						File localPath = new File(values[0], values[1]);
						File serverFile = new File(params.remoteDir, values[1]);
						// Creates missing local directories; an existing file is replaced only
						// once the download beside it is complete.
						localPath.getParentFile().mkdirs();

						Logger.log("SafeboxFTPPutFilesAsyncTask.doInBackground() downloading from " + serverFile.toString());
						publishProgress(localPath.getName(), "0");

						// For example, notes.txt downloads into notes.txt.part. The target is
						// replaced only after the server confirms the transfer.
						File partPath = new File(localPath.getPath() + ".part");
						InputStream in = ftpClient.retrieveFileStream(serverFile.toString());
						OutputStream out = null;
						boolean isComplete = false;
						try {
							out = new FileOutputStream(partPath);

							byte[] buffer = new byte[8 * 1024];
							long count = 0;
							int n = 0;
							while ((n = in.read(buffer)) > 0) {
								count += n;
								out.write(buffer, 0, n);
								int percentComplete = (int) ((float) count / (float) in.available() * 100);
								publishProgress(localPath.getName(), String.valueOf(percentComplete));
							}
							in.close();
							out.close();
							// The transfer counts as complete only when the server confirms it
							// after the streams close. The finally block deletes the part file if
							// it was not confirmed.
							isComplete = ftpClient.completePendingCommand();
						} finally {
							IOUtils.closeQuietly(in);
							IOUtils.closeQuietly(out);
							if (!isComplete) {
								partPath.delete();
							}
						}
						if (!isComplete) {
							throw new Exception("Can not download '" + serverFile + "'");
						}
						// A failed rename leaves the .part file in place and ends the session with
						// 507.
						if (!partPath.renameTo(localPath)) {
							throw new Exception("Can not replace '" + localPath + "'");
						}

						publishProgress(localPath.getName(), "100");
						completedCount++;
					}
				}
				returnCode = 200;
			} finally {
				// Runs whether or not a step failed. An exception thrown here is also caught
				// below, and returnCode keeps the value already set.
				ftpClient.logout();
				ftpClient.disconnect();
			}
		} catch (Exception e) {
			Logger.log(e);
		}

		// No exception leaves this method; a failure shows only in the returned code.
		return returnCode;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		// Runs on the UI thread. The title gets completedCount + 1 and totalCount, for example 2
		// and 3 while the second item runs.
		SafeboxFTPActivity.progress.progressTitle.setText(messageResId);
		// progress[1] is the percent string published by the worker.
		SafeboxFTPActivity.progress.progressBarOne.setProgress(Integer.valueOf(progress[1]));
		if (totalCount > 1) {
			SafeboxFTPActivity.progress.progressTitleAll.setText(String.format(
					context.getString(R.string.total_progress_n_of_m), (completedCount + 1), totalCount));
			SafeboxFTPActivity.progress.progressBarAll.setProgress(completedCount);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		Logger.log("SafeboxFTPPutFilesAsyncTask.onPostExecute() result=" + result);

		// Hidden for every result code, before the listener runs.
		SafeboxFTPActivity.progress.progressLayout.setVisibility(View.GONE);

		if (listener != null) {
			listener.onResult(result);
		}
	}

	/**
	 * deletePath(String pathname)
	 * 
	 * deletes a file, or a directory with its content recursively.
	 * 
	 * @param pathname
	 *            - path to file ot be deleted
	 */
	private void deletePath(String pathname) throws Exception {
		Logger.log("SafeboxFTPPutFilesAsyncTask.delete() path=" + pathname);

		// DELE is tried first. If it fails, the path is treated as a directory: it is entered, its
		// contents are removed, and then RMD removes it. A path that can be neither deleted nor
		// entered throws.
		boolean result = FTPReply.isPositiveCompletion(ftpClient.dele(pathname));

		if (!result) {
			result = ftpClient.changeWorkingDirectory(pathname);
			if (!result) {
				throw new Exception("Cant dele file and/or cwd to " + pathname + " (" + ftpClient.getReplyString() + ")");
			}

			// The listing is taken once before recursing. Each recursive call returns to its
			// parent, here pathname, before its RMD, so the loop keeps working from this listing.
			FTPFile[] dirContent = ftpClient.listFiles();
			FTPFile entry;
			for (int i = 0; i < dirContent.length; i++) {
				entry = dirContent[i];
				if (entry.isFile()) {
					if (!FTPReply.isPositiveCompletion(ftpClient.dele(new File(pathname, entry.getName()).toString()))) {
						throw new Exception("Cant dele: " + ftpClient.getReplyString());
					}
				}

				if (entry.isDirectory()) {
					deletePath(new File(pathname, entry.getName()).toString());
				}
			}

			// the directory is empty now; leave it first, as a server may refuse to remove the
			// working directory
			ftpClient.changeWorkingDirectory(new File(pathname).getParent());
			result = FTPReply.isPositiveCompletion(ftpClient.rmd(pathname));

			if (!result) {
				throw new Exception("Cant rmd: " + ftpClient.getReplyString());
			}
		}
	}

	/**
	 * changeAndOrCreateDirectory(String pathname)
	 * 
	 * cwds - if possible - to given path. creates missing level and
	 * cwds again. recursive if multiple levels are missing 
	 * @param pathname - path to be changed to or created
	 */
	private void ensureDirectory(String pathname) throws Exception {

		Logger.log("SafeboxFTPPutFilesAsyncTask.changeAndOrCreateDirectory() path=" + pathname);

		boolean result = false;

		// Tries CWD, then MKD. If MKD fails, the parent is ensured first and MKD is retried. For
		// example, /a/b/c with only /a present: mkd /a/b/c fails, the recursion creates /a/b, then
		// /a/b/c is created.
		result = ftpClient.changeWorkingDirectory(pathname);
		if (!result) {
			result = FTPReply.isPositiveCompletion(ftpClient.mkd(pathname));

			if (!result) {
				// the parent level is missing too, so create it first
				ensureDirectory(new File(pathname).getParent());
				// Its result is ignored; the CWD below decides success.
				ftpClient.mkd(pathname);
			}

			result = ftpClient.changeWorkingDirectory(pathname);
			if (!result) {
				throw new Exception("Can not create directory: " + ftpClient.getReplyString());
			}
		}
	}
}
