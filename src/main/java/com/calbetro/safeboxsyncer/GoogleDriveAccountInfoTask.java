package com.calbetro.safeboxsyncer;

import android.content.Intent;
import android.os.AsyncTask;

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
			SafeboxGoogleDriveActivity.driveService.h().a().d();
			return 200;
		} catch (com.google.b.a.b.a.a.b.a.e e) {
			Logger.log(e);
			if (e.getCause() instanceof com.google.android.gms.common.f) {
				grantAccess = ((com.google.android.gms.common.f) e.getCause()).b();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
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
