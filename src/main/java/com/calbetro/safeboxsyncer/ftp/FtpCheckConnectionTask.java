/*
 * Checks on a background thread that the FTP settings work end to end: connect, log in, set binary
 * transfer and passive or active mode, then enter the remote directory or create it. The code of
 * the first failing step (501 connect, 502 login, 599 mode setup, 503 directory) is returned, or
 * 200 if all pass, and the connection is closed either way. A progress dialog is shown through
 * publishProgress and dismissed before the callback gets the code on the UI thread.
 */
package com.calbetro.safeboxsyncer.ftp;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.calbetro.safeboxsyncer.FtpCheckResultCallback;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;
import com.calbetro.ui.dialog.ProgressDialog;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public final class FtpCheckConnectionTask extends AsyncTask {
	public FtpCheckConnectionTask(Context context, FtpSettings ftpSettings, FtpCheckResultCallback listener) {
		this.callback = null;
		this.context = context;
		this.settings = ftpSettings;
		this.callback = listener;
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setCancelable(false);
	}

	private final String tag = "SafeboxFTPCheckConnectionAsyncTask";
	private Context context;
	private FtpSettings settings;
	private FtpCheckResultCallback callback;
	private ProgressDialog progressDialog;
	private FTPClient ftpClient;

	private Integer checkConnection() {
		Logger.log(this.tag + ".doInBackground()");
		publishProgress(new String[]{this.context.getString(R.string.checking_in_progress)});

		// TextUtils.isEmpty treats both null and an empty string as empty, so either one gives a
		// plain FTPClient.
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
			result = 503;
			// If changing into remoteDir fails, mkd is tried, and the step passes only when the
			// server answers mkd with a positive completion reply.
			if (!ftpClient.changeWorkingDirectory(this.settings.remoteDir) && !FTPReply.isPositiveCompletion(ftpClient.mkd(this.settings.remoteDir))) {
				throw new Exception("Can not create directory '" + this.settings.remoteDir + "'");
			}
			result = 200;
		} catch (Exception localException) {
			Logger.log(localException);
		}finally {
			try {
				// Disconnect errors are only logged and leave result unchanged, so a check that
				// passed still reports 200.
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (Exception closeException) {
				Logger.log(closeException);
			}
		}
		return Integer.valueOf(result);
	}

	@Override
	protected final Object doInBackground(Object... result) {
		return checkConnection();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer intResult = (Integer) result;
		progressDialog.dismiss();
		// The dialog is dismissed even when there is no callback; a null callback just drops the
		// code.
		if (this.callback != null) {
			this.callback.onResult(intResult.intValue());
		}
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// publishProgress receives a String[] as its whole Object... array, so values is that
		// String[] itself and the cast holds; the dialog is shown on the first update.
		String message = ((String[]) values)[0];
		if (!this.progressDialog.isShowing()) {
			this.progressDialog.show();
		}
		this.progressDialog.setMessage(message);
	}
}
