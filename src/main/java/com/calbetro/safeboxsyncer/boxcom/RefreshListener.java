/*
 * Saves tokens that the Box library renews by itself. The activity registers this listener and
 * turns on auto-refresh in onResume. Each renewed token is written to the token store, so a later
 * onResume reads current credentials.
 */
package com.calbetro.safeboxsyncer.boxcom;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.IAuthData;
import com.calbetro.safeboxsyncer.utils.Logger;

final class RefreshListener implements OAuthRefreshListener
{
	final SafeboxAuthBoxcomActivity activity;

	RefreshListener( SafeboxAuthBoxcomActivity activity )
	{
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.box.boxjavalibv2.authorization.OAuthRefreshListener#onRefresh(
	 * com.box.boxjavalibv2.dao.IAuthData)
	 */
	@Override
	public void onRefresh( IAuthData authData )
	{
		Logger.log( "SafeboxAuthBoxcomActivity.OAuthRefreshListener().onRefresh()" );
		activity.tokenStore.saveAuthToken( (BoxOAuthToken) authData );
	}
}
