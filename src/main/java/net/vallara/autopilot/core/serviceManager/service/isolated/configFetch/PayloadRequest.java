/*
 * Immutable holder for one prepared config-fetch request, made by RequestBuilder.buildRequest. It
 * carries what is sent (URL, HTTP method, JSON body) and the values onConfigUpdated reads back
 * after the response to record what was sent.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.remote.HttpMethod;

final class PayloadRequest {
    /**
     * True when the request goes to the objects download URL and its body lists only OBJECTS
     * topics; false for the remote-config URL.
     */
    private final boolean isFull;
    @NonNull
    private final HttpMethod method;
    @NonNull
    private final String url;
    @NonNull
    private final JsonObject body;
    /**
     * Config event limit at build time; on success it is committed as the last real-time report
     * version.
     */
    private final int version;
    /**
     * Audience level 0, 1 or 2; level 1 also stamps the full user-property report time on success.
     */
    private final int type;

    PayloadRequest(@NonNull String url, boolean isFull, @NonNull JsonObject body, @NonNull HttpMethod method, int type, int version) {
        this.url = url;
        this.isFull = isFull;
        this.body = body;
        this.method = method;
        this.type = type;
        this.version = version;
    }

    @NonNull
    String getUrl() {
        return url;
    }

    @NonNull
    JsonObject getBody() {
        return body;
    }

    @NonNull
    HttpMethod getMethod() {
        return method;
    }

    public boolean isFull() {
        return isFull;
    }

    int getVersion() {
        return version;
    }

    int getType() {
        return type;
    }
}
