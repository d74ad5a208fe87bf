/*
 * Fetches the linked account's details off the UI thread and, when the fetch succeeds, appends the
 * display name to the activity's connection status text. doInBackground stores the account in a
 * field and returns 200 or 500. onPostExecute then reads that field on the UI thread.
 */
package com.calbetro.safeboxsyncer.dropbox;

import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.calbetro.safeboxsyncer.utils.Logger;

final class AccountInfoTask extends AsyncTask<Void, Void, Integer> {
	final SafeboxAuthDropboxActivity activity;
	AccountInfoTask(SafeboxAuthDropboxActivity activity) {
		this.activity = activity;
	}
	
    protected String logTag = "RetreiveAccountInfo";
    protected DropboxAPI.Account accountInfo = null;

	@Override
	protected final Integer doInBackground(Void... params) {
		return fetchAccountInfo();
	}

    @Override
    protected final void onPostExecute(Integer result) {
        Logger.log(logTag + ".onPostExecute() result=" + result);

        // Only the 200 path passes. On 500 the assignment never ran, so accountInfo stays null and
        // the status text is left unchanged.
        if (result < 500) {
        	if (accountInfo != null) {
        		activity.connectStatus.setText(activity.connectStatus.getText() + "\n(" + accountInfo.displayName + ")");
        	}
        }
    }

    
    private Integer fetchAccountInfo() {
        Logger.log(logTag + ".doInBackground()");

        try {
			accountInfo = activity.dropboxApi.accountInfo();
		} catch (DropboxException e) {
			Logger.logException(e);
			return 500;
		}

        return 200;
    }
    
}
