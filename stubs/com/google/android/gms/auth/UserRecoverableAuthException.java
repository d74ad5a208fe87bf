// Part of the stand-in for Google Play services' sign-in in stubs/: a sign-in that the user can
// complete on the screen its Intent starts. The stand-in never asks for one.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return new Intent(intent);
	}
}
