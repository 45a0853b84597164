/*
 * Immutable description of a registered topic: id, type, name, an optional filter and the spLan
 * flag, with the type adjusted once in the constructor.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TopicInfo {
    private final String topicId;
    private final TopicType type;
    private final String name;
    @Nullable
    private final TopicParams filter;
    private final boolean spLan;

    public TopicInfo(@NonNull String topicId, TopicType type, @NonNull String name, @Nullable TopicParams filter, boolean spLan) {
        this.topicId = topicId;
        // A ONE_TIME topic whose id starts with topic-rp is stored as RTOT_POPUP, e.g. topic-rp-7
        // given ONE_TIME becomes RTOT_POPUP, while the same id given any other type keeps that
        // type.
        if (type == TopicType.ONE_TIME && topicId.startsWith("topic-rp")) {
            this.type = TopicType.RTOT_POPUP;
        } else {
            this.type = type;
        }
        this.name = name;
        this.filter = filter;
        this.spLan = spLan;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public TopicType getType() {
        return type;
    }

    @NonNull
    public String getName() {
        return name;
    }

    public boolean isSpLan() {
        return spLan;
    }

    @Nullable
    public TopicParams getFilter() {
        return filter;
    }

    @Override
    public String toString() {
        // Multi-line text for logs; the filter is left out.
        return "TopicId:" + topicId +
                "\nTopicType:" + type.getValue() +
                "\nTopicName:" + name +
                "\nIsSpLan:" + spLan;
    }
}
