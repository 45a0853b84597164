/*
 * Holds sampling settings for app events and topics as two maps plus a default flag, built either
 * from lists or from a JSON string. The public constructor keys each status by the name or id it
 * carries. fromJson keys each status by its JSON property name and hands the finished maps to the
 * private constructor. toString writes the same three properties that fromJson reads, storing
 * every status as the string from its own toString. No method changes the fields after
 * construction.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.EventStatus;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.TopicSampleStatus;
import net.vallara.autopilot.utils.CollectionUtils;

public final class EventSettings {
    @NonNull
    private final Map<String, EventStatus> appEvents;
    @NonNull
    private final Map<String, TopicSampleStatus> topicEvents;
    /**
     * Returned by isSampleEventDefault; fromJson sets it to false whenever the
     * isSampleEventDefault lookup gives null.
     */
    private final boolean sampleEventDefault;


    public EventSettings(@NonNull List<EventStatus> appEventList,
                         @NonNull List<TopicSampleStatus> topicEventList,
                         boolean sampleEventDefault) {

        Map<String, EventStatus> appEventMap = new HashMap<>();

        // Null list elements are skipped. If two statuses share an event name, HashMap.put keeps
        // the later one, so a list [a1, a2] with the same name leaves only a2.
        for (EventStatus eventStatus : appEventList) {
            if (eventStatus != null) {
                appEventMap.put(eventStatus.getEventName(), eventStatus);
            }
        }

        // The local map is not referenced after this line, so it can only be reached through
        // whatever CollectionUtils.unmodifiableMap returns.
        this.appEvents = CollectionUtils.unmodifiableMap(appEventMap);

        Map<String, TopicSampleStatus> topicEventMap = new HashMap<>();

        // Same rules as the app event loop, but keyed by topic id: null elements are skipped and a
        // later duplicate id replaces an earlier one.
        for (TopicSampleStatus topicSampleStatus : topicEventList) {
            if (topicSampleStatus != null) {
                topicEventMap.put(topicSampleStatus.getTopicId(), topicSampleStatus);
            }
        }
        this.topicEvents = CollectionUtils.unmodifiableMap(topicEventMap);
        this.sampleEventDefault = sampleEventDefault;

    }

    /**
     * Called only by fromJson, whose maps are already keyed by JSON property names rather than by
     * the names the statuses carry.
     */
    private EventSettings(@NonNull Map<String, EventStatus> appEventMap,
                          @NonNull Map<String, TopicSampleStatus> topicEventMap,
                          boolean sampleEventDefault) {
        this.appEvents = CollectionUtils.unmodifiableMap(appEventMap);
        this.topicEvents = CollectionUtils.unmodifiableMap(topicEventMap);
        this.sampleEventDefault = sampleEventDefault;

    }

    @Nullable
    public static EventSettings fromJson(String jsonString) {
        // A null or zero-length string returns null before any parsing is attempted.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JsonObject json = JsonUtils.parseJsonObject(jsonString);
        JsonObject appEventsJson = JsonUtils.getJsonObject(json, "appEvents");
        JsonObject topicEventsJson = JsonUtils.getJsonObject(json, "topicEvents");
        // Both sections must be present as JSON objects. An empty object {} passes and yields an
        // empty map, while a missing section makes the whole result null.
        if (appEventsJson == null || topicEventsJson == null) {
            return null;
        }
        Boolean sampleEventDefault = JsonUtils.getBoolean(json, "isSampleEventDefault");
        if (sampleEventDefault == null) {
            sampleEventDefault = false;
        }
        Map<String, EventStatus> appEventMap = new HashMap<>();
        // Each value is turned into a string and parsed by EventStatus.fromJson, and entries that
        // parse to null are dropped. For example, an appEvents object with three entries, one of
        // which fails, yields a map of two. The JSON key becomes the map key.
        for (Map.Entry<String, JsonElement> entry : appEventsJson.entrySet()) {
            EventStatus eventStatus = EventStatus.fromJson(JsonUtils.asString(entry.getValue()));
            if (eventStatus != null) {
                appEventMap.put(entry.getKey(), eventStatus);
            }
        }
        Map<String, TopicSampleStatus> topicEventMap = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : topicEventsJson.entrySet()) {
            TopicSampleStatus topicSampleStatus = TopicSampleStatus.fromJson(JsonUtils.asString(entry.getValue()));
            if (topicSampleStatus != null) {
                topicEventMap.put(entry.getKey(), topicSampleStatus);
            }
        }
        return new EventSettings(appEventMap, topicEventMap, sampleEventDefault);
    }

    public boolean isSampleEventDefault() {
        return sampleEventDefault;
    }

    @NonNull
    public Map<String, EventStatus> getAppEvents() {
        return appEvents;
    }

    @NonNull
    public Map<String, TopicSampleStatus> getTopicEvents() {
        return topicEvents;
    }

    @Override
    public String toString() {
        JsonObject root = new JsonObject();
        JsonObject appEventsJson = new JsonObject();
        JsonObject topicEventsJson = new JsonObject();
        // Key order in the output follows HashMap iteration, not the order of the original lists
        // or JSON.
        for (Map.Entry<String, EventStatus> entry : appEvents.entrySet()) {
            appEventsJson.addProperty(entry.getKey(), entry.getValue().toString());
        }
        for (Map.Entry<String, TopicSampleStatus> entry : topicEvents.entrySet()) {
            topicEventsJson.addProperty(entry.getKey(), entry.getValue().toString());
        }
        root.add("appEvents", appEventsJson);
        root.add("topicEvents", topicEventsJson);
        root.addProperty("isSampleEventDefault", sampleEventDefault);
        return root.toString();
    }
}
