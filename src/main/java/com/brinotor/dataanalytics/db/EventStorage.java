/*
 * Public entry point to the event store, which passes each call to a single EventDbHandler.
 * Results arrive on the thread whose Looper was current when this object was created. A usual
 * cycle queries up to a limit of the oldest events, then passes the same records to removeEvents,
 * which deletes the id range they span.
 */
package com.brinotor.dataanalytics.db;

import com.brinotor.dataanalytics.model.EventModel;
import net.vallara.common.utils.Logger;

import java.util.ArrayList;

public class EventStorage {
    private EventDbHandler dbHandler = new EventDbHandler();

    public void querySomeEvents(int limit, QueryCallback callback) {
        if (callback == null) {
            return;
        }
        dbHandler.querySomeEvents(limit, callback);
    }

    public void insertEvent(EventModel bean) {
        Logger.debug("DA_EventStorage", "insert");
        dbHandler.insertEvent(bean);
    }

    public void removeEvents(ArrayList<EventRecord> beans, DeleteCallback callback) {
        Logger.debug("DA_EventStorage", "removeEventsBeans");
        if (beans == null || beans.isEmpty() || callback == null) {
            return;
        }
        dbHandler.removeEvents(beans, callback);
    }

    public interface QueryCallback {
        void onQueryComplete(ArrayList<EventRecord> beans);
    }

    public interface DeleteCallback {
        void onDeleteComplete();
    }
}
