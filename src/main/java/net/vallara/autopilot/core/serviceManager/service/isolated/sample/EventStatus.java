/*
 * Immutable sampling flag for one event name, converted to and from a JSON object with the keys
 * event_name and isSampleEvent.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.sample;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

public final class EventStatus {
    private final String eventName;
    private final boolean sampleEvent;

    public EventStatus(@NonNull String eventName, boolean sampleEvent) {
        this.eventName = eventName;
        this.sampleEvent = sampleEvent;
    }

    /**
     * Returns null rather than a partial object when event_name is missing or empty or
     * isSampleEvent is absent; toString writes the same two keys, so its output parses back to the
     * same pair.
     */
    @Nullable
    public static EventStatus fromJson(String json) {
        JsonObject object = JsonUtils.parseObject(json);
        String eventName = JsonUtils.getString(object, "event_name");
        Boolean isSampleEvent = JsonUtils.getBoolean(object, "isSampleEvent");
        if (TextUtils.isEmpty(eventName) || isSampleEvent == null) {
            return null;
        }
        return new EventStatus(eventName, isSampleEvent);
    }

    public String getEventName() {
        return eventName;
    }

    public boolean isSampleEvent() {
        return sampleEvent;
    }

    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty("event_name", eventName);
        object.addProperty("isSampleEvent", sampleEvent);
        return object.toString();
    }
}
