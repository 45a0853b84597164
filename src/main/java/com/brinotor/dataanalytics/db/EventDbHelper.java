/*
 * Owns the SQLite file that holds the Events table and runs the query, insert and delete calls
 * that EventProvider forwards. getInstance creates one shared instance lazily, and its constructor
 * opens the writable database right away so that onCreate builds the table on first use. Insert
 * and delete failures are logged and swallowed, while query errors reach the caller.
 */
package com.brinotor.dataanalytics.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

public class EventDbHelper extends SQLiteOpenHelper implements BaseColumns {
    private static final String DATABASE_FILE = "data_analytics.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_NAME_EVENTS = "Events";
    static final String COLUMN_NAME_EVENT_NAME = "eventName";
    static final String COLUMN_NAME_EVENT_JSON = "event";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventDbHelper instance = null;

    private EventDbHelper() {
        super(HSApplication.getContext(), DATABASE_FILE, null, DATABASE_VERSION);
        try {
            // Opening here forces onCreate on a fresh install. A failure is only logged, and later
            // getWritableDatabase calls try to open it again.
            getWritableDatabase();
        } catch (Exception exception) {
            Logger.error("DA_EventDBHelper", "<init> error: " + exception.getMessage());
        }
    }

    static EventDbHelper getInstance() {
        if (instance == null) {
            synchronized (EventDbHelper.class) {
                if (instance == null) {
                    instance = new EventDbHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("DA_EventDBHelper", "onCreate");
        String SQL_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME_EVENTS + " ("
                + _ID + " INTEGER PRIMARY KEY,"
                + COLUMN_NAME_EVENT_NAME + " TEXT,"
                + COLUMN_NAME_EVENT_JSON + " TEXT)";
        db.execSQL(SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DA_EventDBHelper", "onUpgrade");
    }

    Cursor queryAllEvents(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug("DA_EventDBHelper", "queryAllEvents");
        SQLiteDatabase db = getReadableDatabase();
        // The caller owns the returned cursor and must close it.
        return db.query(TABLE_NAME_EVENTS,
                projection,
                selection,
                selectionArgs,
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );
    }

    void insertEvent(ContentValues values) {
        Logger.debug("DA_EventDBHelper", "insertEvent: " + values);
        if (values == null) {
            return;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.insert(TABLE_NAME_EVENTS, null, values);
        } catch (Exception exception) {
            Logger.error("DA_EventDBHelper", "insert events error: " + exception.getMessage());
        }
    }

    int deleteEvents(String selection, String[] selectionArgs) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // Returns the number of rows removed; 0 is also returned when the delete throws.
            return db.delete(TABLE_NAME_EVENTS, selection, selectionArgs);
        } catch (Exception exception) {
            Logger.error("DA_EventDBHelper", "delete events error: " + exception.getMessage());
        }
        return 0;
    }
}
