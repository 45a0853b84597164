package com.tormerio.commons.c;

/**
 * The error a connection reports: a code (the HTTP status, or -1 without a response) and a message.
 */
public class e {

    private final int code;
    private final String message;

    public e(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int b() {
        return code;
    }

    public String a() {
        return message;
    }
}
