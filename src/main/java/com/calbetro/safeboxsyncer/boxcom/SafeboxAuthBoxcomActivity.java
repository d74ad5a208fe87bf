/*
 * Lets the user link or unlink a Box account and tells the caller whether the link state changed.
 * onCreate applies the language and theme from the intent extras and wires the listeners. onResume
 * shows the linking view, then restores the saved token and switches to linked or not linked. The
 * listener classes and AccountInfoTask work directly on this activity's package-private fields.
 * wasLinked keeps the first settled state and isLinked the current one; OK and back compare the
 * two.
 */
package com.calbetro.safeboxsyncer.boxcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.calbetro.feedback.ErrorToast;
import com.calbetro.safeboxsyncer.R;
import com.calbetro.safeboxsyncer.utils.Logger;

import java.util.Locale;

public class SafeboxAuthBoxcomActivity extends Activity {

	Context context;
	private Bundle extras;
	/**
	 * Saved Box token: read in onResume, written on sign-in and on refresh, cleared on unlink or
	 * when the account lookup fails.
	 */
	BoxcomProvider tokenStore;
	/**
	 * Null until the first state is settled. wasLinked is then set once, either in showNotLinked
	 * or in onResume's linked branch, while isLinked follows every later state.
	 */
	Boolean wasLinked = null, isLinked = null;

	private LinearLayout syncerLayout, buttonsLayout, okButton, unlinkButton, linkButton;
	private ProgressBar progressBar;
	TextView statusText;

	BoxAndroidClient boxClient;

	@Override
	public void onBackPressed() {
		Logger.log("SafeboxAuthBoxcomActivity.onBackPressed()");

		// Example: not linked at first, then signed in, gives false != true, so the caller
		// receives RESULT_OK.
		if (wasLinked != isLinked) {
			setResult(RESULT_OK);
		}

		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Logger.log(context);

		tokenStore = new BoxcomProvider(context);

		boxClient = new BoxAndroidClient("YOUR_BOXCOM_CLIENT_ID", "YOUR_BOXCOM_CLIENT_SECRET", null, null, null);

		Logger.log(context, "SafeboxAuthBoxcomActivity.onCreate()");

		extras = getIntent().getExtras();
		// Without extras the screen cannot be configured, so it shows an error and finishes before
		// any layout is inflated.
		if (extras == null) {
			Logger.log("SafeboxAuthBoxcomActivity.showErrorDialogAndFinish()");
			ErrorToast.showInvalidParameters(context);
			finish();
		} else {
			// language
			String language = extras.getString("language");
			Resources res = context.getResources();
			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();
			// A non-empty language code replaces the locale; otherwise the device default is used.
			// This runs before setContentView, so the layout inflates with these strings.
			if (language != null && !TextUtils.isEmpty(language)) {
				conf.locale = new Locale(language);
			} else {
				conf.locale = Locale.getDefault();
			}

			res.updateConfiguration(conf, dm);

			// theme
			Integer theme = extras.getInt("theme", 1);
			context.setTheme(theme == 1 ? R.style.Theme_Light : R.style.Theme_Dark);

			setContentView(R.layout.safebox_auth_boxcom);

			ImageView imageView = (ImageView) findViewById(R.id.topbar_back);
			imageView.setOnClickListener(new BackClickListener(this));

			syncerLayout = (LinearLayout) findViewById(R.id.syncer_layout);
			progressBar = (ProgressBar) findViewById(R.id.progress);
			statusText = (TextView) findViewById(R.id.connect_status);
			buttonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);
			okButton = (LinearLayout) findViewById(R.id.ok_button);
			okButton.setOnClickListener(new OkClickListener(this));
			unlinkButton = (LinearLayout) findViewById(R.id.unlink_button);
			unlinkButton.setOnClickListener(new UnlinkClickListener(this));
			linkButton = (LinearLayout) findViewById(R.id.link_button);
			linkButton.setOnClickListener(new LinkClickListener(this));

			Logger.log("SafeboxAuthBoxcomActivity.hideAll()");
			syncerLayout.setVisibility(View.VISIBLE);
			linkButton.setVisibility(View.GONE);
			unlinkButton.setVisibility(View.GONE);
			okButton.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0:
			// A cancelled sign-in logs the library's exception extra, if there is one. Any other
			// result carries OAuth data, which authenticates the client and is saved. onResume
			// runs after this and reads that saved token.
			if (resultCode == Activity.RESULT_CANCELED) {
				Logger.log("SafeboxAuthBoxcomActivity.onActivityResult() !isAuthenticated() "
						+ (data == null ? null : data.getStringExtra("exception")));
				showNotLinked();
			} else {
				BoxAndroidOAuthData oauth = (BoxAndroidOAuthData) data
						.getParcelableExtra("boxAndroidClient_oauth");
				boxClient.authenticate(oauth);
				tokenStore.saveAuthToken(oauth);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		Logger.log("SafeboxAuthBoxcomActivity.onResume()");

		super.onResume();

		// Each branch below replaces this progress view with the linked or not-linked view.
		showLinking();
		// check for a saved token

		BoxOAuthToken authToken = tokenStore.getAuthToken();

		if (authToken == null) {
			Logger.log("SafeboxAuthBoxcomActivity.onResume() authToken=null");
			showNotLinked();
		} else {
			// Auto-refresh together with RefreshListener keeps renewed tokens in the store.
			boxClient.getOAuthDataController().setAutoRefreshOAuth(true);
			boxClient.getOAuthDataController().setOAuthRefreshListener(new RefreshListener(this));
			boxClient.authenticateFromSecureStorage(tokenStore.getAuthStorage());

			boolean isAuthenticated = boxClient.isAuthenticated();
			if (!isAuthenticated) {
				Logger.log("SafeboxAuthBoxcomActivity.onResume() !isAuthenticated()");
				showNotLinked();
			} else {
				Logger.log("SafeboxAuthBoxcomActivity.onResume() isAuthenticated()");
				Logger.log("SafeboxAuthBoxcomActivity.showLinked()");
				syncerLayout.setVisibility(View.VISIBLE);
				linkButton.setVisibility(View.GONE);
				unlinkButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.VISIBLE);
				statusText.setText(R.string.boxcom_liked);
				progressBar.setVisibility(View.GONE);
				buttonsLayout.setVisibility(View.VISIBLE);
				// The task later appends the account login, or falls back to not linked.
				new AccountInfoTask(this).execute(new Void[0]);

				if (wasLinked == null) {
					wasLinked = true;
				}
				isLinked = true;
			}
		}

	}

	/**
	 * Shows the link and OK buttons and records the not-linked state; only the first settled state
	 * becomes wasLinked.
	 */
	void showNotLinked() {
		Logger.log("SafeboxAuthBoxcomActivity.showNotLinked()");
		syncerLayout.setVisibility(View.VISIBLE);
		linkButton.setVisibility(View.VISIBLE);
		unlinkButton.setVisibility(View.GONE);
		okButton.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(R.string.boxcom_not_liked);
		progressBar.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.VISIBLE);

		if (wasLinked == null) {
			wasLinked = false;
		}
		isLinked = false;
	}

	void showLinking() {
		Logger.log("SafeboxAuthBoxcomActivity.showLinking()");
		syncerLayout.setVisibility(View.VISIBLE);
		linkButton.setVisibility(View.GONE);
		unlinkButton.setVisibility(View.GONE);
		okButton.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		statusText.setText(R.string.boxcom_linking);
		progressBar.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.VISIBLE);
	}

}
