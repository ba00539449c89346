/*
 * Builds a response by parsing the raw bytes as a MIME message in the superclass constructor,
 * which may throw MimeException. The status code and HTTP version are set afterwards and default
 * to 0 and null.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * The response to an HTTP request: the received message with its status code and HTTP version.
 */
public class HttpResponse extends MimeMessage {

    private int responseCode;
    private String httpVersion;

    public HttpResponse(byte[] data) throws MimeException {
        super(data);
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setHttpVersion(String httpVersion) {
        this.httpVersion = httpVersion;
    }
}
