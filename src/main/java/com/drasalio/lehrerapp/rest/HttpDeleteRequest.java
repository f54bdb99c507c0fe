/*
 * DELETE request built on Apache's entity-enclosing base, so, unlike HttpDelete, it can carry a
 * request body.
 */
package com.drasalio.lehrerapp.rest;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDeleteRequest extends HttpEntityEnclosingRequestBase {

    public String getMethod()
    {
        return "DELETE";
    }

    public HttpDeleteRequest(String uri) {
        super();
        // URI.create throws IllegalArgumentException for a malformed uri.
        setURI(URI.create(uri));
    }

    public HttpDeleteRequest() {
        super();
    }

}
