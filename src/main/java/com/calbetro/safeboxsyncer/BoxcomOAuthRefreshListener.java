package com.calbetro.safeboxsyncer;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.IAuthData;

/**
 * Saves each token the client refreshes by itself, so the next start uses the new one.
 */
final class BoxcomOAuthRefreshListener implements OAuthRefreshListener {
	final SafeboxBoxcomActivity activity;

	BoxcomOAuthRefreshListener(SafeboxBoxcomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRefresh(IAuthData auth) {
		// Any IAuthData that is not a BoxOAuthToken throws ClassCastException here, and nothing is
		// saved.
		this.activity.provider.saveAuthToken((BoxOAuthToken) auth);
	}
}
