/*
 * Holds the description of one upload request in final fields: target URL, JSON body, HTTP method,
 * the events it carries and a compressed flag. BatchPlanner sets the flag to the objects value
 * used when planning the batch and reads it back in onUploadFinished to pick the in-flight list
 * and store partition. The events list is kept by reference, so it is the same list the planner
 * built.
 */
package net.vallara.autopilot.core.serviceManager.service.upload.internal;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.remote.HttpMethod;

final class UploadBatch {
    @NonNull
    private final String url;
    private final boolean compressed;
    @NonNull
    private final JsonObject body;
    private final HttpMethod method;
    @NonNull
    private final List<AutopilotEventData> events;

    UploadBatch(@NonNull String url, boolean compressed, @NonNull JsonObject body, HttpMethod method, @NonNull List<AutopilotEventData> events) {
        this.url = url;
        this.compressed = compressed;
        this.body = body;
        this.method = method;
        this.events = events;
    }

    @NonNull
    String getUrl() {
        return this.url;
    }

    boolean getCompressed() {
        return this.compressed;
    }

    @NonNull
    JsonObject getBody() {
        return this.body;
    }

    HttpMethod getMethod() {
        return this.method;
    }

    @NonNull
    List<AutopilotEventData> getEvents() {
        return this.events;
    }
}
