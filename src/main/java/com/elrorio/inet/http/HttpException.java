/*
 * Checked exception for HTTP failures, with a helper that lets code catching any Exception pass it
 * on as an HttpException.
 */
package com.elrorio.inet.http;

/**
 * Signals a failed HTTP request.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the given exception if it is an HttpException, else one wrapping it.
     */
    public static HttpException wrap(Exception e) {
        if (e instanceof HttpException) {
            return (HttpException) e;
        }
        // The wrapper reuses the cause's message, so callers see the same text either way.
        return new HttpException(e.getMessage(), e);
    }
}
