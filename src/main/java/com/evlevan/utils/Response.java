package com.evlevan.utils;

import java.io.InputStream;

/**
 * Result of a web service call: HTTP status code, body stream and, for JSON posts, the message.
 */
public class Response {
    private int statusCode;
    private InputStream inputStream;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
