/*
 * Request subtype that only answers the streaming question; the constructor passes the URL to
 * HttpRequest, which may throw HttpException.
 */
package com.elrorio.inet.http;

/**
 * An HTTP request that uploads files as parts of its message.
 */
public class HttpFileUpload extends HttpRequest {

    public HttpFileUpload(String url) throws HttpException {
        super(url);
    }

    /**
     * Tells whether the file parts are streamed from disk while sending; they are not.
     */
    public boolean isStreamingEnabled() {
        return false;
    }
}
