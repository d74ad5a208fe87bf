package com.calbetro.safeboxsyncer;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.calbetro.safeboxsyncer.utils.Logger;

/**
 * Checks the saved account through the Drive service: linked on success, the grant screen
 * (request 2) when the user must allow access first, not linked on any other failure.
 */
final class GoogleDriveAccountInfoTask extends AsyncTask<Void, Void, Integer> {
	final SafeboxGoogleDriveActivity activity;
	private Intent grantAccess;

	GoogleDriveAccountInfoTask(SafeboxGoogleDriveActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Integer doInBackground(Void... params) {
		try {
			// The about call serves only as a probe; its answer is discarded.
			SafeboxGoogleDriveActivity.driveService.about().get().execute();
			return 200;
		} catch (UserRecoverableAuthIOException e) {
			Logger.log(e);
			// Kept for onPostExecute, since starting an activity belongs on the UI thread.
			grantAccess = e.getIntent();
		} catch (Exception e) {
			Logger.log(e);
		}
		// Both failures return 500; only grantAccess tells them apart.
		return 500;
	}

	@Override
	protected final void onPostExecute(Integer result) {
		if (result == 200) {
			this.activity.showLinked(false);
		} else if (grantAccess != null) {
			this.activity.startActivityForResult(grantAccess, 2);
		} else {
			this.activity.showNotLinked();
		}
	}
}
