package com.calbetro.safeboxsyncer.boxcom;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.IAuthData;
import com.calbetro.safeboxsyncer.utils.Logger;

/**
 * Keeps stored preferences in step with tokens the client refreshes by itself.
 */
final class BoxOAuthRefreshListener implements OAuthRefreshListener {
    final BoxcomProvider owner;

    BoxOAuthRefreshListener(BoxcomProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onRefresh(final IAuthData auth) {
        Logger.log(owner.tag + ".OAuthRefreshListener().onRefresh()");
        /*
         * We want to save the new OAuth data the callback gives us with the new
         * access and refresh tokens. Otherwise when a new refresh occurs, we
         * will always be using the first access token and get a new one.
         */

        owner.saveAuthToken((BoxOAuthToken) auth);
    }
}
