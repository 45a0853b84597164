/*
 * Immutable pairing of a topic id with its event names; the list is kept as passed in, not copied,
 * so a caller's later changes show through.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta;

import androidx.annotation.NonNull;

import java.util.List;

public final class TopicEventMeta {
    private final String topicId;
    private final List<String> eventNames;

    public TopicEventMeta(@NonNull String topicId, @NonNull List<String> eventNames) {
        this.topicId = topicId;
        this.eventNames = eventNames;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public List<String> getEventNames() {
        return eventNames;
    }
}
