package com.tormerio.commons.a.a.b_2;

/**
 * The request method of a {@link com.tormerio.commons.a.a_2} connection.
 */
public enum d {
    GET, POST
}
