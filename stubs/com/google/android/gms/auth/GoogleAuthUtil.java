// Stand-in for Google Play services' sign-in (com.google.android.gms:play-services-auth, which no
// registry here serves), with only what Google's account credential calls. Signing in is a Google
// service and is not rebuilt: any account the credential has selected gets a token, which is the
// account's name, and clearing a token does nothing.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("no account selected");
		}
		return accountName;
	}

	public static void clearToken(Context context, String token) {
	}
}
