/*
 * Builds a WebDAV DELETE request for the given URL, with the token sent in an "OAuth <token>"
 * Authorization header. URI.create throws IllegalArgumentException for a malformed URL.
 */
package com.calbetro.safeboxsyncer.utils.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public final class WebDavDeleteRequest extends HttpEntityEnclosingRequestBase {

    public WebDavDeleteRequest(final String url, final String auth) {
        this(URI.create(url), auth);
    }

    private WebDavDeleteRequest(final URI uri, final String auth) {

        setURI(uri);
        setHeader("Authorization", "OAuth " + auth);
    }

    public final String getMethod() {
        return "DELETE";
    }
}
