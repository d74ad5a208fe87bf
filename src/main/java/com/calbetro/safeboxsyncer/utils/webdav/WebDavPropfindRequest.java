/*
 * Builds a WebDAV PROPFIND request authorized by an "OAuth <token>" header, with an XML content
 * type.
 */
package com.calbetro.safeboxsyncer.utils.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

public final class WebDavPropfindRequest extends HttpEntityEnclosingRequestBase {

    public WebDavPropfindRequest(final String url, final String auth) {
        this(URI.create(url), auth);
    }

    private WebDavPropfindRequest(final URI uri, final String auth) {
        // Depth 1 lists the resource and its direct children; setDepth replaces it, e.g. with "0"
        // to probe one path.
        setHeader("Depth", "1");

        setURI(uri);
        setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
        setHeader("Authorization", "OAuth " + auth);
    }

    public final void setDepth(final String value) {
        setHeader("Depth", value);
    }

    public final String getMethod() {
        return "PROPFIND";
    }
}
