/*
 * Receives the OAuth sign-in redirect: it reads access_token and state from the fragment of the
 * intent's data URI, applies the language and theme carried in state, stores the token in the
 * default shared preferences and shows a success or warning dialog whose dismissal finishes the
 * activity.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calbetro.feedback.MessageDialog;
import com.calbetro.safeboxsyncer.R;

import java.util.Locale;

public class SafeboxYandexDiskAuthActivity extends Activity {

	private Context context = null;

	private String getFragmentParam(final String param) {
		// Requires the launching intent to carry a data URI; for the fragment
		// "access_token=T&state=1:en", param "state=" yields "1:en". The first pair that starts
		// with param wins, and null means no such pair or no fragment.
		final String f = getIntent().getData().getFragment();

		if (f != null) {
			for (final String pair : f.split("\\&")) {
				if (pair.startsWith(param)) {
					return pair.substring(param.length(), pair.length());
				}
			}
		}

		return null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		{
			com.calbetro.safeboxsyncer.utils.Logger.init(context);
		}

		final String state = getFragmentParam("state=");
		String[] stateParts = (state != null ? state.split(":") : null);

		// Anything but exactly two parts is dropped; "1:" splits to just ["1"] because trailing
		// empty strings are removed, so it falls back to the default locale and theme 1.
		if (stateParts != null && stateParts.length != 2) {
			stateParts = null;
		}

		{
			final Resources res = context.getResources();
			final DisplayMetrics dm = res.getDisplayMetrics();
			final Configuration conf = res.getConfiguration();
			final String lang = (stateParts != null ? stateParts[1] : null);

			if (lang != null && !TextUtils.isEmpty(lang)) {
				conf.locale = new Locale(lang);
			} else {
				conf.locale = Locale.getDefault();
			}

			res.updateConfiguration(conf, dm);
		}

		// state carries "<theme>:<language>", theme 1 is the light one
		final Integer theme = (stateParts != null ? Integer
				.valueOf(stateParts[0]) : 1);

		// Locale and theme are both set before setContentView so the layout inflates with them; a
		// non-numeric theme part has already made Integer.valueOf throw NumberFormatException.
		context.setTheme((theme == 1 ? R.style.Theme_Light
				: R.style.Theme_Dark));

		setContentView(R.layout.safebox_auth);


		final String auth = getFragmentParam("access_token=");

		{
			com.calbetro.safeboxsyncer.utils.Logger.log(context,
					"SafeboxYandexDiskAuthActivity.onCreate() access_token="
							+ (auth == null ? "null" : "<hidden>") + " state=" + state);
		}
        
		if (auth == null) {
			com.calbetro.safeboxsyncer.utils.Logger
					.log("SafeboxYandexDiskAuthActivity.onCreate() Given access token is null");

			MessageDialog.showWarning(context, new AuthErrorFinisher(this));
		} else {
			com.calbetro.safeboxsyncer.utils.Logger.log("SafeboxYandexDiskAuthActivity.onCreate() Storing access token");

			// commit writes synchronously before the success dialog is shown.
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("pdhf", auth).commit();

			MessageDialog.showSuccess(context, new AuthSuccessFinisher(this));
		}

	}
}
