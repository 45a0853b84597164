/*
 * Keeps a local SQLite queue of event JSON payloads that could not be sent, stored with their
 * target URL and insertion time. insertEvent adds rows, getCachedEvents reads them newest first,
 * deleteEvent removes one row at a time, and trimOldEvents caps the table by dropping every row
 * past the newest maxCachedEvents. Writers open a transaction and, while the database is locked,
 * sleep 10 ms and try again until it opens. Readers log any error and fall back to a partial list
 * or a zero count. A second table with the same columns is created only when the app is
 * debuggable.
 */
package net.vallara.ads.event;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import net.vallara.ads.adserver.model.EventDao;
import net.vallara.common.utils.Logger;

public class EventDbHelper extends SQLiteOpenHelper {
    private final Context context;

    /**
     * The schema version is 1 and onUpgrade is empty, so raising the version runs no migration.
     */
    public EventDbHelper(Context context) {
        super(context, "AcbEvent.db", null, 1);
        this.context = context;

    }

    /**
     * Upper bound on the rows that trimOldEvents keeps; rows ranked past this many, counted newest
     * first, are deleted.
     */
    private int maxCachedEvents = 20;

    /**
     * IF NOT EXISTS lets this run on every onCreate pass without failing when the index is already
     * there.
     */
    private void createIndex(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "TABLE_APEVENTS_EVENT_ID_index " + "ON " +
                "TABLE_APEVENTS" + "(" + "EVENT_ID" + ");"
        );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // EVENT_ID uses AUTOINCREMENT, so ids grow and are not reused after deletes, which lets
        // deleteEvent address a single row by id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_APEVENTS" + " (" +
                "EVENT_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "URL" + " TEXT, "
                + "EVENT_JSON" + " TEXT, "
                + "TIMESTAMP" + " LONG, "
                + "COLUMN_NEED_TO_REUPLOAD" + "INTEGER DEFAULT 0, "
                + " CONSTRAINT EVENT_ID" + "_unique UNIQUE (" + "EVENT_ID" + ")" + ")");
        createIndex(db);
        // The debug table depends on the debuggable flag at the moment the database file is first
        // created, since onCreate does not run again for an existing file.
        if (isDebuggable(context)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + "TABLE_EVENTS_LOG_DEBUG" + " (" +
                    "EVENT_ID" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "URL" + " TEXT, "
                    + "EVENT_JSON" + " TEXT, "
                    + "TIMESTAMP" + " LONG, "
                    + "COLUMN_NEED_TO_REUPLOAD" + "INTEGER DEFAULT 0, "
                    + " CONSTRAINT EVENT_ID" + "_unique UNIQUE (" + "EVENT_ID" + ")" + ")");
            createIndex(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns at most the 60 newest rows by TIMESTAMP. On any error it returns the rows read so
     * far, possibly none, so callers never get null.
     */
    public List<EventDao> getCachedEvents() {
        List<EventDao> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT" +
                    " EVENT_ID," +
                    "EVENT_JSON," +
                    "TIMESTAMP" +
                    " FROM " + "TABLE_APEVENTS" +
                    " ORDER BY " + "TIMESTAMP" + " desc" +
                    " LIMIT " + "60";
            cursor = db.rawQuery(query, null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so their order in the SELECT does not matter.
                result.add(new EventDao(cursor.getInt(cursor.getColumnIndex("EVENT_ID")), cursor.getString(cursor.getColumnIndex("EVENT_JSON")), cursor.getLong(cursor.getColumnIndex("TIMESTAMP"))));
            }
        } catch (Exception e) {
            Logger.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores one failed upload with the current wall-clock time as TIMESTAMP; the row id comes
     * from the autoincrement column.
     */
    public void insertEvent(String url, String event) {
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            // Retry while the database is locked, until it can be opened and a transaction started
            while (true) {
                try {
                    db = getWritableDatabase();
                    db.beginTransaction();
                } catch (SQLException ex) {
                    // If getWritableDatabase succeeded but beginTransaction threw, db is reset to
                    // null so the finally block does not end a transaction that was never begun.
                    db = null;
                    // Only a locked database is retried; any other open error logs the event and
                    // drops it.
                    if (!(ex instanceof SQLiteDatabaseLockedException)) {
                        Logger.error("insertEvent err:" + ex.getMessage() + " json:" + event);
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag lets the calling thread see the
                        // interruption; the event is not stored.
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }
                statement = db.compileStatement(
                        "INSERT INTO " + "TABLE_APEVENTS" + "("
                                + "URL" + ","
                                + "EVENT_JSON" + ","
                                + "TIMESTAMP" + ") "
                                + "VALUES (?,?,?)"
                );
                break;
            }

            // Bind or insert errors are logged and swallowed, and the transaction is still marked
            // successful below, so a failed insert commits an empty transaction instead of
            // throwing.
            try {
                statement.bindString(1, url);
                statement.bindString(2, event);
                statement.bindLong(3, System.currentTimeMillis());
                statement.executeInsert();
                statement.clearBindings();
            } catch (Exception e) {
                Logger.error("insertEvent err:" + e.getMessage() + " json:" + event);
            } finally {
                if (statement != null) statement.close();
            }
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                // Commits when setTransactionSuccessful was reached and rolls back otherwise, for
                // example when compileStatement threw.
                db.endTransaction();
            }
        }
    }

    /**
     * Removes the cached row with the event's id; a null event is ignored.
     */
    public void deleteEvent(EventDao event) {
        if (event == null) {
            return;
        }
        SQLiteDatabase db = null;

        try {
            // Retry while the database is locked, until it can be opened and a transaction started
            while (true) {
                try {
                    db = getWritableDatabase();
                    db.beginTransaction();
                } catch (SQLException ex) {
                    db = null;
                    if (!(ex instanceof SQLiteDatabaseLockedException)) {
                        Logger.error("EventDBHelper.ignore:" + ex);
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    continue;
                }
                // EVENT_ID is unique, so this deletes at most one row.
                String query = "DELETE FROM " + "TABLE_APEVENTS" + " WHERE EVENT_ID" + "=" + event.getColumn_event_id();
                db.execSQL(query);
                db.setTransactionSuccessful();
                // Returning from inside the loop still runs the finally block, which commits the
                // delete.
                return;
            }
        } catch (Exception e) {
            Logger.error("EventDBHelper.ignore:" + e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public boolean isDebuggable(Context context) {
        // True when the FLAG_DEBUGGABLE bit is set in the application's flags.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * The count and the delete are separate statements with no shared transaction. If counting
     * fails, total stays 0 and nothing is deleted.
     */
    public void trimOldEvents() {
        int total = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String query = "SELECT COUNT(" + "EVENT_ID" + ")" +
                    " FROM " + "TABLE_APEVENTS";

            cursor = db.rawQuery(query, null);
            // COUNT yields a single row, so this loop reads one value.
            while (cursor.moveToNext()) {
                total = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Ranks rows newest first and deletes those after the first maxCachedEvents. Example: 35
        // rows with a cap of 20 gives OFFSET 20, and the 15 oldest rows are removed.
        if (total > maxCachedEvents) {
            String sql = "DELETE FROM " + "TABLE_APEVENTS" + " WHERE "
                    + "EVENT_ID" + " IN ("
                    + "SELECT EVENT_ID" + " FROM " + "TABLE_APEVENTS"
                    + " ORDER BY " + "TIMESTAMP" + " desc" +
                    " LIMIT ( +" + total + ") OFFSET " + maxCachedEvents +
                    " ) ";
            try {
                // The delete runs outside any explicit transaction, and a failure is only logged.
                getWritableDatabase().execSQL(sql);
            } catch (Exception e) {
                Logger.error("EventDBHelper.ignore:" + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same count query as trimOldEvents; returns 0 when the table is empty or the query
     * fails.
     */
    public int getCachedEventCount() {
        int times = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = "SELECT COUNT(" + "EVENT_ID" + ")" +
                    " FROM " + "TABLE_APEVENTS";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                times = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error("EventDBHelper.err:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return times;
    }
}
