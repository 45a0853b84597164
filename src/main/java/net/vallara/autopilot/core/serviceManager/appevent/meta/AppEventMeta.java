/*
 * Immutable holder for one app event's metadata: its name, the topics it relates to, and whether
 * it belongs to another app. The topics list is stored and handed back exactly as passed in,
 * without copying.
 */
package net.vallara.autopilot.core.serviceManager.appevent.meta;

import androidx.annotation.NonNull;

import java.util.List;

public final class AppEventMeta
{
    private final String eventName;
    private final List<String> relatedTopics;
    private final boolean otherAppEvent;

    public AppEventMeta(String eventName, @NonNull List<String> relatedTopics, boolean otherAppEvent)
    {
        this.eventName = eventName;
        this.relatedTopics = relatedTopics;
        this.otherAppEvent = otherAppEvent;
    }

    @NonNull
    public String getEventName()
    {
        return eventName;
    }

    @NonNull
    public List<String> getRelatedTopics()
    {
        return relatedTopics;
    }

    public boolean isOtherAppEvent()
    {
        return otherAppEvent;
    }
}
