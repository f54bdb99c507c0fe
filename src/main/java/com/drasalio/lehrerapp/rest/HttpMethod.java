/*
 * Maps each of the four verbs to a new Apache HttpClient request for one URL, which RestTask
 * builds and sends.
 */
package com.drasalio.lehrerapp.rest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public enum HttpMethod {

    GET, PUT, POST, DELETE;

    public HttpUriRequest createRequest(String url) {
        switch (this) {
        case GET:
            return new HttpGet(url);
        case PUT:
            return new HttpPut(url);
        case POST:
            return new HttpPost(url);
        case DELETE:
            return new HttpDeleteRequest(url);
        }
        // Reached only if a constant has no case above.
        return null;
    }

}
