package net.vallara.autopilot.core.serviceManager.event;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEvent2;

/**
 * Every operation works on one of two event sets, chosen by the objectsEvent flag.
 */
public abstract class BaseEventStore extends CacheableService {

    public interface EventListener {

        /**
         * SqliteEventStore calls this only after the insert has committed.
         */
        void onEventInserted( AutopilotEvent2 event);
    }

    // --------query
    public abstract int countEvents(boolean objectsEvent, List<AutopilotEvent2> ignoredEvents);

    /**
     * @param ignoredEvents 查询时忽略的事件
     */
    @NonNull
    public abstract List<AutopilotEvent2> queryEvents(boolean objectsEvent, boolean needToFix, List<AutopilotEvent2> ignoredEvents);


    public abstract void addListener(EventListener listener);

    public abstract boolean insertEvent(AutopilotEvent2 event);
    public abstract boolean deleteAllEvents(boolean objectsEvent);
    public abstract void removeListener(EventListener listener);
    /**
     * SqliteEventStore deletes the listed events themselves, not the others.
     */
    public abstract boolean deleteEvents(boolean objectsEvent, List<AutopilotEvent2> ignoredEvents);



}
