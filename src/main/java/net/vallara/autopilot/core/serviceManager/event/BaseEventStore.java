/*
 * Declares the contract for an event store that keeps two separate event sets, chosen by the
 * objectsEvent flag. It covers counting, querying and deleting AutopilotEventData, inserting
 * single events, and registering listeners that hear of inserts.
 */
package net.vallara.autopilot.core.serviceManager.event;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;

public abstract class BaseEventStore extends CacheableService {

    /**
     * Callback for stored events; SqliteEventStore calls it only after an insert has committed.
     */
    public interface EventListener {

        void onEventInserted( AutopilotEventData event);
    }

    // --------query
    public abstract int countEvents(boolean objectsEvent, List<AutopilotEventData> ignoredEvents);

    /**
     * @param ignoredEvents 查询时忽略的事件
     */
    @NonNull
    public abstract List<AutopilotEventData> queryEvents(boolean objectsEvent, boolean needToFix, List<AutopilotEventData> ignoredEvents);


    public abstract void addListener(EventListener listener);

    public abstract boolean insertEvent(AutopilotEventData event);
    public abstract boolean deleteAllEvents(boolean objectsEvent);
    public abstract void removeListener(EventListener listener);
    /**
     * In SqliteEventStore the listed events are the ones removed, despite the parameter name.
     */
    public abstract boolean deleteEvents(boolean objectsEvent, List<AutopilotEventData> ignoredEvents);



}
