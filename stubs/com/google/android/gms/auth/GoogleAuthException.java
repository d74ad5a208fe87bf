// Part of the stand-in for Google Play services' sign-in in stubs/: a failed sign-in.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
