/*
 * Collects on a background thread the paths of all files below a directory inside the configured
 * remote directory on the FTP server. It connects, logs in and sets the transfer mode as the
 * connection check does, then walks the tree recursively, adding the path of each non-directory
 * entry, relative to remoteDir, to entries. The code is 501 or 502 for a failed connect or login,
 * 599 for a failure during mode setup or the walk, and 200 after a full walk. The connection is
 * closed in a finally block, and the callback gets the code and the list on the UI thread.
 */
package com.calbetro.safeboxsyncer.ftp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.ui.dialog.ProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;

public final class FtpDirListTask extends AsyncTask {

	public FtpDirListTask(Context context, FtpSettings ftpSettings, String dirPath, DirContentCallback callback) {
		this.callback = null;
		this.entries = null;
		this.context = context;
		this.settings = ftpSettings;
		this.path = dirPath;
		this.callback = callback;
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setCancelable(false);
		// entries is created once here and filled during the walk; the same list, possibly
		// partial, goes to the callback.
		this.entries = new ArrayList<>();
	}

	private final String tag = "SafeboxFTPGetDirContentAsyncTask";
	private Context context;
	private FtpSettings settings;
	private String path;
	private DirContentCallback callback;
	private ProgressDialog progressDialog;
	private ArrayList<String> entries;
	private FTPClient ftpClient;

	private Integer connectAndList() {
		Logger.log("SafeboxFTPGetDirContentAsyncTask.doInBackground() dir=" + this.path);
		publishProgress(new String[]{ this.context.getString(R.string.checking_in_progress) });

		if (TextUtils.isEmpty(this.settings.sslProtocol)) {
			ftpClient = new FTPClient();
		} else {
			ftpClient = new FTPSClient(this.settings.sslProtocol);
		}
		// result holds the error code of the step in progress, 200 once all steps pass
		int result = 501;
		
		try {
			ftpClient.connect(this.settings.host, this.settings.port);
			result = 502;
			if (!this.settings.login(ftpClient)) {
				throw new Exception("Can not login to FTP with username '" + this.settings.username + "'");
			}
			result = 599;
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			if (this.settings.passiveMode) {
				ftpClient.enterLocalPassiveMode();
			} else {
				ftpClient.enterLocalActiveMode();
			}
			// Listing runs last; an error inside it is logged by listDirectory and passed on, so an
			// incomplete listing never becomes 200.
			listDirectory(this.path);
			result = 200;
		} catch (Exception localException) {
			Logger.log(localException);
		}finally {
			try {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception closeException) {
				Logger.log(closeException);
			}
		}
		return Integer.valueOf(result);
	}

	private void listDirectory(final String remoteDir) throws Exception {
		// The full path is rebuilt from the settings' remoteDir on each call, so with remoteDir
		// "/backup" and argument "photos/2" the walk enters "/backup/photos/2".
		final String start_dir = new File(this.settings.remoteDir, remoteDir).toString();
		try {
			// A directory that cannot be entered adds nothing and does not raise an error.
			if (this.ftpClient.changeWorkingDirectory(start_dir)) {
				final FTPFile[] arrayOfhs;
				for (FTPFile f : (arrayOfhs = this.ftpClient.listFiles())) {
					// Stored paths are relative to remoteDir: a file "a.txt" found while walking
					// "photos" is stored as "photos/a.txt".
					final String currentFile = (new File(remoteDir, f.getName())).toString();
					if (f.isDirectory()) {
						// listFiles ran before the loop, so recursing, which changes the working
						// directory, does not disturb the array being walked; each call enters its
						// directory by full path, so no change back is needed.
						listDirectory(currentFile);
					} else {
						this.entries.add(currentFile);
						Logger.log("SafeboxFTPGetDirContentAsyncTask.doInBackground() adding file " + currentFile);
					}
				}
			}
		} catch (Exception localException) {
			// Errors are logged and end the walk, so one bad directory fails the whole listing.
			Logger.log(localException);
			throw localException;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return connectAndList();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The dialog is dismissed even when the callback is null, and the list is passed whatever
		// the code is.
		final Integer intResult = (Integer) result;
		this.progressDialog.dismiss();
		if (this.callback != null) {
			this.callback.onResult(intResult.intValue(), this.entries);
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// publishProgress receives a String[] as its whole Object... array, so the cast holds; the
		// dialog is shown on the first update.
		String message = ((String[]) values)[0];
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
		this.progressDialog.setMessage(message);
	}
}
