/*
 * Immutable event that holds the Http client as its source together with the URL whose connection
 * was closed.
 */
package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Fired when an Http client has closed the connection of a request.
 */
public class HttpDisconnectedEvent extends EventObject {

    private final String url;

    public HttpDisconnectedEvent(Http source, String url) {
        super(source);
        this.url = url;
    }
}
