package com.tormerio.commons.a.a.b_2;

/**
 * The request method of a {@link com.tormerio.commons.a.HttpConnection}.
 */
public enum RequestMethod {
    GET, POST
}
