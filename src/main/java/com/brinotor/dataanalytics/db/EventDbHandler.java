/*
 * Runs query, insert and delete requests for the event table against EventProvider's content URI
 * on AsyncQueryHandler's worker thread, and hands the results back through callbacks. Each request
 * carries a token that the completion methods use to choose a handler. The caller's callback
 * travels as the cookie. Completions run on the thread whose Looper was current when this handler
 * was built, so it must be created on a Looper thread.
 */
package com.brinotor.dataanalytics.db;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brinotor.dataanalytics.model.EventModel;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

import java.util.ArrayList;

public class EventDbHandler extends AsyncQueryHandler {

    /**
     * Row cap that handleSomeEventsQuery reads when the query completes; each querySomeEvents call
     * overwrites it.
     */
    private int limit = 0;

    EventDbHandler() {
        super(HSApplication.getContext().getContentResolver());
    }

    void querySomeEvents(int limit, EventStorage.QueryCallback callback) {
        if (callback == null) {
            return;
        }

        this.limit = limit;

        // Token 11 routes the result to handleSomeEventsQuery. The whole table is read in
        // ascending _ID order, so the capped list holds the oldest stored rows.
        startQuery(11, callback, EventProvider.getContentUri(), null, null, null, EventDbHelper._ID + " ASC");
    }

    void insertEvent(EventModel bean) {
        Logger.debug("DA_EventDBHandler", "insert");
        if (bean == null) {
            return;
        }

        // No cookie is passed because onInsertComplete only logs, and the provider returns null
        // for inserts.
        startInsert(0, null, EventProvider.getContentUri(), bean.toContentValues());
    }

    void removeEvents(ArrayList<EventRecord> beans, EventStorage.DeleteCallback callback) {
        if (beans == null || beans.isEmpty() || callback == null) {
            Logger.debug("DA_EventDBHandler", "removeEventsByBeans but no beans-");
            return;
        }

        // deletes the whole id range spanned by the given records
        long minId = Integer.MAX_VALUE;
        long maxId = 0;
        // Example: rows with ids 7, 3 and 9 give minId 3 and maxId 9, so the clause is _ID BETWEEN
        // 3 AND 9.
        for (EventRecord bean : beans) {
            long currentId = bean.getRowId();
            if (currentId < minId) {
                minId = currentId;
            }
            if (currentId > maxId) {
                maxId = currentId;
            }
        }
        String whereClause = EventDbHelper._ID + " BETWEEN " + minId + " AND " + maxId;
        Logger.debug("DA_EventDBHandler", "delete: " + whereClause);
        startDelete(20, callback, EventProvider.getContentUri(), whereClause, null);
    }

    @Override
    protected Handler createHandler(Looper looper) {
        // Swaps in a worker that catches exceptions from provider calls.
        return new EventWorkerHandler(looper);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        super.onDeleteComplete(token, cookie, result);

        // Only token 20 runs the callback, and the deleted-row count is not passed on. An
        // exception thrown by the callback is logged instead of reaching the Looper.
        if (token == 20) {
            Logger.debug("DA_EventDBHandler", "onDeleteComplete: " + result);
            try {
                ((EventStorage.DeleteCallback) cookie).onDeleteComplete();
            } catch (Exception exception) {
                Logger.error("DA_EventDBHandler", "onDeleteComplete callback fail: " + exception.getMessage());
            }
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        super.onInsertComplete(token, cookie, uri);
        Logger.debug("DA_EventDBHandler", "onInsertComplete");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        if (token == 10) {
            handleAllEventsQuery(cookie, cursor);
        } else if (token == 11) {
            handleSomeEventsQuery(cookie, cursor);
        }
    }

    private void handleSomeEventsQuery(Object cookie, Cursor cursor) {
        Logger.debug("DA_EventDBHandler", "querySomeEventsComplete");
        ArrayList<EventRecord> retList = new ArrayList<>();
        int cursorCount = 0;
        try {
            // The count is checked after moveToNext. With limit 3 and five rows, records are built
            // at counts 0, 1 and 2, and the loop stops when 3 fails the test; a limit of 0 yields
            // an empty list. A null cursor throws here and is caught, and the callback still gets
            // an empty list.
            while (cursor.moveToNext() && cursorCount++ < limit) {
                long index = cursor.getLong(cursor.getColumnIndex(EventDbHelper._ID));
                String eventName = cursor.getString(cursor.getColumnIndex(EventDbHelper.COLUMN_NAME_EVENT_NAME));
                String eventJson = cursor.getString(cursor.getColumnIndex(EventDbHelper.COLUMN_NAME_EVENT_JSON));
                retList.add(new EventRecord(index, eventName, eventJson));
            }
        } catch (Exception exception) {
            Logger.debug("DA_EventDBHandler", "queryAllEventsComplete move cursor fail: " + exception.getMessage());
        } finally {
            // The cursor is always closed before the callback runs, so the callback only receives
            // the copied EventRecord objects.
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            ((EventStorage.QueryCallback) cookie).onQueryComplete(retList);
        } catch (Exception exception) {
            Logger.error("DA_EventDBHandler", "querySomeEventsComplete callback fail: " + exception.getMessage());
        }
    }

    private void handleAllEventsQuery(Object cookie, Cursor cursor) {
        Logger.debug("DA_EventDBHandler", "queryAllEventsComplete");
        ArrayList<EventRecord> retList = new ArrayList<>();
        try {
            // Same steps as handleSomeEventsQuery, without a row cap.
            while (cursor.moveToNext()) {
                long index = cursor.getLong(cursor.getColumnIndex(EventDbHelper._ID));
                String eventName = cursor.getString(cursor.getColumnIndex(EventDbHelper.COLUMN_NAME_EVENT_NAME));
                String eventJson = cursor.getString(cursor.getColumnIndex(EventDbHelper.COLUMN_NAME_EVENT_JSON));
                retList.add(new EventRecord(index, eventName, eventJson));
            }
        } catch (Exception exception) {
            Logger.debug("DA_EventDBHandler", "queryAllEventsComplete move cursor fail: " + exception.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        try {
            ((EventStorage.QueryCallback) cookie).onQueryComplete(retList);
        } catch (Exception exception) {
            Logger.error("DA_EventDBHandler", "queryAllEventsComplete callback fail: " + exception.getMessage());
        }
    }

    /**
     * A provider exception is logged rather than ending the worker thread. The reply for that
     * message is then not sent, so its completion method does not run.
     */
    private class EventWorkerHandler extends AsyncQueryHandler.WorkerHandler {

        EventWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            try {
                super.handleMessage(msg);
            } catch (Exception e) {
                Logger.debug("DA_EventDBHandler", "EventWorkerHandler handle message error: " + e.getMessage());
            }
        }
    }
}
