// Part of the stand-in for the old Dropbox Android client in stubs/: the Android session. The login
// is a sign-in service and is not rebuilt: starting authentication makes the next check report a
// finished login, finishing it sets an OAuth2 token, and unlink clears the tokens.
package com.dropbox.client2.android;

import android.content.Context;

import java.util.UUID;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {
	private static boolean loginReturned = false;
	private final AppKeyPair appKeys;
	private String oauth2Token;
	private AccessTokenPair oauth1Token;

	public AndroidAuthSession(AppKeyPair appKeys) {
		this.appKeys = appKeys;
	}

	/** whether a login just came back */
	public static boolean authenticationSuccessful() {
		return loginReturned;
	}

	/**
	 * This opens no login screen, unlike the real client; it only marks a login as returned.
	 */
	public void startOAuth2Authentication(Context context) {
		loginReturned = true;
	}

	public void finishAuthentication() {
		if (!loginReturned) {
			throw new IllegalStateException("no login to finish");
		}
		loginReturned = false;
		oauth2Token = appKeys.key + ":" + UUID.randomUUID();
	}

	public boolean isLinked() {
		return oauth2Token != null || oauth1Token != null;
	}

	public void unlink() {
		oauth2Token = null;
		oauth1Token = null;
	}

	public String getOAuth2AccessToken() {
		return oauth2Token;
	}

	public AccessTokenPair getAccessTokenPair() {
		return oauth1Token;
	}

	public void setOAuth2AccessToken(String oauth2AccessToken) {
		oauth2Token = oauth2AccessToken;
	}

	public void setAccessTokenPair(AccessTokenPair oauth1AccessToken) {
		oauth1Token = oauth1AccessToken;
	}
}
