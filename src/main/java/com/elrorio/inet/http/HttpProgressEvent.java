package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * Fired while an Http client sends (action 1) or receives (action 0) the data of a request.
 */
public class HttpProgressEvent extends EventObject {

    private final String url;
    /**
     * The byte count is a long, so transfers past 2 GB still fit.
     */
    private final long bytes;
    private final int action;

    public HttpProgressEvent(Http source, String url, long bytes, int action) {
        super(source);
        this.url = url;
        this.bytes = bytes;
        this.action = action;
    }
}
