/*
 * Abstract cached store of user events, split into two kinds chosen by a boolean. It can load,
 * update, insert and clear events, and loading and clearing act on one kind at a time.
 */
package net.vallara.autopilot.core.serviceManager.userevent.store;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;

public abstract class NewUserEventModel extends CacheableService
{
    public abstract List<AutopilotEventData> loadEvents(boolean isObjectsEvent);

    public abstract void updateEvents(List<AutopilotEventData> events);

    public abstract void insertEvent(AutopilotEventData event);

    public abstract void clearEvents(boolean isObjectsEvent);
}
