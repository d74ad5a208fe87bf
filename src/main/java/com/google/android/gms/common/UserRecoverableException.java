/*
 * Exception that carries an Intent with its message; getIntent gives each caller a new Intent
 * copied from the stored one.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class UserRecoverableException extends Exception {
	private final Intent intent;

	public UserRecoverableException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public final Intent getIntent() {
		return new Intent(this.intent);
	}
}
