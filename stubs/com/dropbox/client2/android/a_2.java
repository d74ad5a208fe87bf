// Stand-in for the Dropbox client's Android session, under its hidden name. The login is a
// sign-in service and is not rebuilt: starting authentication makes the next check report a
// finished login, finishing it sets an OAuth2 token, and unlink clears the tokens.
package com.dropbox.client2.android;

import android.content.Context;

import java.util.UUID;

import com.dropbox.client2.c.k;
import com.dropbox.client2.c.l;

public class a_2 {
	private static boolean loginReturned = false;
	private final l appKeys;
	private String oauth2Token;
	private k oauth1Token;

	public a_2(l appKeys) {
		this.appKeys = appKeys;
	}

	/** whether a login just came back */
	public static boolean a() {
		return loginReturned;
	}

	/** start authentication */
	public void a(Context context) {
		loginReturned = true;
	}

	/** finish authentication */
	public void b() {
		if (!loginReturned) {
			throw new IllegalStateException("no login to finish");
		}
		loginReturned = false;
		oauth2Token = appKeys.a + ":" + UUID.randomUUID();
	}

	/** is linked */
	public boolean i() {
		return oauth2Token != null || oauth1Token != null;
	}

	/** unlink */
	public void c() {
		oauth2Token = null;
		oauth1Token = null;
	}

	/** the OAuth2 access token */
	public String f() {
		return oauth2Token;
	}

	/** the OAuth1 access token pair */
	public k e() {
		return oauth1Token;
	}

	public void a(String oauth2AccessToken) {
		oauth2Token = oauth2AccessToken;
	}

	public void a(k oauth1AccessToken) {
		oauth1Token = oauth1AccessToken;
	}
}
