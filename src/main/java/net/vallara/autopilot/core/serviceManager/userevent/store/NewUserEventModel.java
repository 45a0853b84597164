package net.vallara.autopilot.core.serviceManager.userevent.store;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEvent2;

/**
 * Event store split into two sets; the boolean on each method picks which set it acts on.
 */
public abstract class NewUserEventModel extends CacheableService
{
    /**
     * Returns every stored event of one set.
     */
    public abstract List<AutopilotEvent2> loadEvents(boolean isObjectsEvent);

    public abstract void updateEvents(List<AutopilotEvent2> events);

    public abstract void insertEvent(AutopilotEvent2 event);

    public abstract void clearEvents(boolean isObjectsEvent);
}
