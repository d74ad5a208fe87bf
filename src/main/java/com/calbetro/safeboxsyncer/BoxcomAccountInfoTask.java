/*
 * Asks the activity's Box client for the current user on a worker thread; the user is handed to
 * onPostExecute, which AsyncTask runs on the UI thread, so the view update happens there.
 */
package com.calbetro.safeboxsyncer;

import android.os.AsyncTask;

import com.box.boxjavalibv2.dao.BoxUser;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;
import com.calbetro.safeboxsyncer.utils.Logger;

/**
 * Fetches the Box user off the UI thread and appends the login to the link status text.
 */
final class BoxcomAccountInfoTask extends AsyncTask<Void, Void, BoxUser> {
	final SafeboxBoxcomActivity activity;

	BoxcomAccountInfoTask(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final BoxUser doInBackground(Void... params) {
		try {
			return this.activity.client.getUsersManager().getCurrentUser(new BoxDefaultRequestObject());
		} catch (Exception e) {
			Logger.log(e);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(BoxUser user) {
		if (user != null) {
			this.activity.connectStatus.setText(this.activity.connectStatus.getText() + "\n(" + user.getLogin() + ")");
		}
	}
}
