/*
 * Holds one topic's per-event sampling flags keyed by event name and converts them to and from
 * JSON. toString nests each EventStatus as a JSON string under topicEventStatus, and fromJson
 * parses those strings back, so the two round-trip.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.sample;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.utils.CollectionUtils;

public final class TopicSampleStatus {
    private final String topicId;
    private final Map<String, EventStatus> eventStatuses;

    /**
     * Null entries are skipped, and when an event name repeats, the last entry in list order is
     * kept.
     */
    public TopicSampleStatus(String topicId, List<EventStatus> statuses) {
        this.topicId = topicId;

        Map<String, EventStatus> map = new HashMap<>();
        for (EventStatus eventStatus : statuses) {
            if (eventStatus != null) {
                map.put(eventStatus.getEventName(), eventStatus);
            }
        }
        this.eventStatuses = CollectionUtils.unmodifiableMap(map);
    }


    /**
     * Stores the given map exactly as passed, with no copy or unmodifiable wrapper, unlike the
     * list constructor.
     */
    public TopicSampleStatus(String topicId, Map<String, EventStatus> eventStatuses) {
        this.topicId = topicId;
        this.eventStatuses = eventStatuses;
    }

    @Nullable
    public static TopicSampleStatus fromJson(String json) {
        JsonObject object = JsonUtils.parseObject(json);
        // A missing topicId is not rejected; only a missing topicEventStatus object makes this
        // return null.
        String id = JsonUtils.getString(object, "topicId");

        Map<String, EventStatus> map = new HashMap<>();
        JsonObject events = JsonUtils.getJsonObject(object, "topicEventStatus");
        if (events == null) {
            return null;
        }
        // Map keys come from the JSON object's keys, not from each entry's event_name, and entries
        // that EventStatus.fromJson rejects are dropped.
        for (Map.Entry<String, JsonElement> entry : events.entrySet()) {
            EventStatus eventStatus = EventStatus.fromJson(JsonUtils.asString(entry.getValue()));
            if (eventStatus != null) {
                map.put(entry.getKey(), eventStatus);
            }
        }
        return new TopicSampleStatus(id, map);
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * 返回 eventName 对应事件的采样状态；eventStatuses 中不包含该事件时返回 null。
     *
     * @param eventName event name
     * @return sampled result
     */
    @Nullable
    public Boolean isEventSampled(String eventName) {
        if (!eventStatuses.containsKey(eventName)) {
            return null;
        }
        return eventStatuses.get(eventName).isSampleEvent();
    }

    @Override
    public String toString() {
        JsonObject object = new JsonObject();
        object.addProperty("topicId", topicId);

        JsonObject events = new JsonObject();
        for (Map.Entry<String, EventStatus> entry : eventStatuses.entrySet()) {
            events.addProperty(entry.getKey(), entry.getValue().toString());
        }
        object.add("topicEventStatus", events);
        return object.toString();
    }


}
