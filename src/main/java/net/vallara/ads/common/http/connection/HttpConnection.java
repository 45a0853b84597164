package net.vallara.ads.common.http.connection;

/**
 * Names of the HTTP exchange: the methods that HttpRequest sends.
 */
public final class HttpConnection {

    public enum HttpMethod {
        GET,
        POST
    }

    private HttpConnection() {
    }
}
