/*
 * Closes the auth activity when the warning dialog for a missing access token is dismissed.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

final class AuthErrorFinisher implements com.calbetro.feedback.Callback {

	final SafeboxYandexDiskAuthActivity activity;

	AuthErrorFinisher(final SafeboxYandexDiskAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss() {
		activity.finish();
	}

}
