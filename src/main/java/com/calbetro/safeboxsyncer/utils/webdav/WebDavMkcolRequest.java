/*
 * Builds the WebDAV MKCOL request that creates a remote collection, authorized by an "OAuth
 * <token>" header. The method name sent comes from getMethod, since the base class supplies none.
 */
package com.calbetro.safeboxsyncer.utils.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public final class WebDavMkcolRequest extends HttpEntityEnclosingRequestBase {

    public WebDavMkcolRequest(final String url, final String auth) {
        this(URI.create(url), auth);
    }

    private WebDavMkcolRequest(final URI uri, final String auth) {

        setURI(uri);
        setHeader("Authorization", "OAuth " + auth);
    }

    public final String getMethod() {
        return "MKCOL";
    }
}
