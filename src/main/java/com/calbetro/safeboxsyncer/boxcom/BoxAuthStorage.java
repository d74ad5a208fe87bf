/*
 * Adapts the provider's preference-backed token store to the Box library's secure storage: reads
 * return the provider's stored token, and writes cast the library's auth data to BoxOAuthToken and
 * hand it back for saving.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.box.boxjavalibv2.authorization.IAuthSecureStorage;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.IAuthData;

final class BoxAuthStorage implements IAuthSecureStorage {
    final BoxcomProvider provider;

    BoxAuthStorage(final BoxcomProvider provider) {
        this.provider = provider;
    }

    @Override
    public final IAuthData getAuth() {
        return provider.getAuthToken();
    }

    @Override
    public final void saveAuth(final IAuthData auth) {
        provider.saveAuthToken((BoxOAuthToken) auth);
    }
}
