/*
 * Fetches the linked account's details off the UI thread and, on success, appends the display name
 * in parentheses on a new line of the activity's connection status text. The background step hands
 * its code to onPostExecute, which runs on the UI thread and reads the accountInfo field the
 * background call filled.
 */
package com.calbetro.safeboxsyncer;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.calbetro.safeboxsyncer.utils.Logger;

final class DropboxAccountInfoTask extends AsyncTask {
	DropboxAccountInfoTask(SafeboxDropboxActivity activity) {
		this.activity = activity;
	}

	final SafeboxDropboxActivity activity;
	protected DropboxAPI.Account accountInfo = null;
	protected String tag = "RetreiveAccountInfo";

	/**
	 * Returns 500 when the API call throws a DropboxException, leaving accountInfo null, and 200
	 * otherwise.
	 */
	private Integer fetchAccountInfo() {
		Logger.log(this.tag + ".doInBackground()");
		try {
			accountInfo = this.activity.dropboxApi.accountInfo();
		} catch (DropboxException e) {
			Logger.log(e);
			return Integer.valueOf(500);
		}
		return Integer.valueOf(200);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchAccountInfo();
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Integer errCode = (Integer) result;
		Logger.log(this.tag + ".onPostExecute() result=" + errCode);
		// Only 200 passes the code check, and a null accountInfo also skips the update, so on
		// failure the status text is left as it was.
		if (errCode < 500 && accountInfo != null) {
			this.activity.connectStatus.setText(activity.connectStatus.getText() + "\n" + "(" + accountInfo.displayName + ")");
		}
	}
}
