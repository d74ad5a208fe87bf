/*
 * Fetches the current Box user on a background thread, using the activity's already authenticated
 * client, then appends that user's login to the status text on the UI thread. A failed lookup, or
 * a null user, clears the saved token and puts the activity back into its not-linked state.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.os.AsyncTask;

import com.box.boxjavalibv2.dao.BoxUser;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;
import com.calbetro.safeboxsyncer.utils.Logger;

final class AccountInfoTask extends AsyncTask<Void, Void, Integer>
{
	final SafeboxAuthBoxcomActivity activity;

	protected String tag = "RetreiveAccountInfo";
	protected BoxUser user = null;

	AccountInfoTask( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	@Override
	protected Integer doInBackground( Void... params )
	{
		Logger.log( tag + ".doInBackground()" );

		// 200 marks a successful lookup; any exception turns it into 500, which onPostExecute
		// treats as a failure.
		Integer returnCode = 200;

		try {
			BoxDefaultRequestObject requestObject = new BoxDefaultRequestObject();
			user = activity.boxClient.getUsersManager().getCurrentUser( requestObject );
		} catch ( Exception e ) {
			Logger.log( e );
			returnCode = 500;
		}

		return returnCode;
	}

	@Override
	protected void onPostExecute( Integer result )
	{
		Logger.log( tag + ".onPostExecute() result=" + result );

		if ( result < 500 && user != null ) {
			activity.statusText.setText( activity.statusText.getText() + "\n(" + user.getLogin() + ")" );
		} else {
			activity.tokenStore.clearAuthToken();
			activity.showNotLinked();
		}
	}

}
