/*
 * Closes the auth activity once the success dialog, shown after the token is stored, is dismissed.
 */
package com.calbetro.safeboxsyncer.yandexdisk;

final class AuthSuccessFinisher implements com.calbetro.feedback.Callback {
	final SafeboxYandexDiskAuthActivity activity;

	AuthSuccessFinisher(final SafeboxYandexDiskAuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss() {
		activity.finish();
	}

}
