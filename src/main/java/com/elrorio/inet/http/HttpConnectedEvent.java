/*
 * Immutable event that holds the Http client as its source together with the URL of the request
 * that connected.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Fired when an Http client has connected for a request.
 */
public class HttpConnectedEvent extends EventObject {

    private final String url;

    public HttpConnectedEvent(Http source, String url) {
        super(source);
        this.url = url;
    }
}
