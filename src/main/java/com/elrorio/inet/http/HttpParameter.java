/*
 * Immutable, serializable name and value pair. isEncoded always answers false, so every value is
 * to be treated as plain text rather than as pre-encoded data.
 */
package com.elrorio.inet.http;

import java.io.Serializable;

/**
 * A name and value pair sent as a parameter of an HTTP request.
 */
public class HttpParameter implements Serializable {

    private final String name;
    private final String value;

    public HttpParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Tells whether the value is already URL-encoded; values are given plain.
     */
    public boolean isEncoded() {
        return false;
    }
}
