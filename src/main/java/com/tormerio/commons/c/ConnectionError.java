package com.tormerio.commons.c;

/**
 * The error a connection reports: a code (the HTTP status, or -1 without a response) and a message.
 */
public class ConnectionError {

    private final int code;
    private final String message;

    public ConnectionError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
