// Stand-in for the Box Android library's login screen (not served by any registry). The login is a
// sign-in service and is not rebuilt: this plain screen asks the Box server (through the client) to
// turn a sign-in code into OAuth data and returns it as RESULT_OK in the "boxAndroidClient_oauth"
// extra; a failure returns RESULT_CANCELED with the "exception" extra.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;

public class OAuthActivity extends Activity {

	/**
	 * allowShowRedirect is ignored and no login page is shown, unlike the library's screen.
	 */
	public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret, boolean allowShowRedirect) {
		return new Intent(context, OAuthActivity.class).putExtra("client_id", clientId).putExtra("client_secret", clientSecret);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String clientId = getIntent().getStringExtra("client_id");
		final String clientSecret = getIntent().getStringExtra("client_secret");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Intent result = new Intent();
				int code = RESULT_OK;
				try {
					BoxOAuthToken token = new BoxAndroidClient(clientId, clientSecret, null, null, null).getOAuthManager()
							.createOAuth("sign-in", clientId, clientSecret, null);
					result.putExtra("boxAndroidClient_oauth", (android.os.Parcelable) token);
				} catch (Exception e) {
					code = RESULT_CANCELED;
					result.putExtra("exception", String.valueOf(e));
				}
				final int resultCode = code;
				final Intent data = result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(resultCode, data);
						finish();
					}
				});
			}
		}).start();
	}
}
