/*
 * Stores user events in SQLite, with one table per kind chosen by the isObjectsEvent flag. Each
 * row holds the event's JSON, an auto-increment id and a timestamp. insertEvent trims the matching
 * table to its newest rows and then adds one row inside a transaction, and updateEvents rewrites
 * rows by id in one transaction. loadEvents reads a whole table back as AutopilotEventData, and
 * clearEvents empties one table. SQLite failures are reported through ErrorReporter instead of
 * thrown, so callers get an empty or partial list, or a write that was skipped without notice.
 */
package net.vallara.autopilot.core.serviceManager.userevent.store;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.utils.CursorUtils;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.ErrorReporter;
import net.vallara.autopilot.utils.Logger;

public class SqlNewUserEventModel extends NewUserEventModel implements Migration
{
    private static final String TABLE_NEW_USER_EVENT = "TABLE_NEW_USER_EVENTS";
    private static final String TABLE_OBJECTS_NEW_USER_EVENT = "TABLE_OBJECTS_NEW_USER_EVENTS";
    private static final String TABLE_EVENT_ID = "EVENT_ID";
    private static final String TABLE_EVENT_JSON = "EVENT_JSON";
    private static final String TABLE_TIME_STAMP = "TIMESTAMP";
    /**
     * Trimming starts once a table holds MAX_EVENTS_NUMBER rows and keeps the newest
     * MAX_EVENTS_NUMBER_OBSERVE. Because of the 300-row gap, a delete runs once every 300 inserts
     * rather than on every insert.
     */
    private static final int MAX_EVENTS_NUMBER = 3300;
    private static final int MAX_EVENTS_NUMBER_OBSERVE = 3000;

    /**
     * Every method picks its table through this, so the flag alone decides where an event lives.
     */
    private String getTableName(boolean isObjectsEvent)
    {
        return isObjectsEvent ? TABLE_OBJECTS_NEW_USER_EVENT : TABLE_NEW_USER_EVENT;
    }

    private void createTable(SQLiteDatabase db, boolean isObjectsEvent)
    {
        // AUTOINCREMENT ids are never reused, even after trimming or clearing, so an id read
        // earlier can never point to a different event. The column type LONG gives numeric
        // affinity in SQLite.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + getTableName(isObjectsEvent) + " ("
                + TABLE_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TABLE_EVENT_JSON + " TEXT, "
                + TABLE_TIME_STAMP + " LONG)";

        // The error is reported rather than thrown, so onCreate still goes on to create the second
        // table.
        try
        {
            db.execSQL(sqlStr);
        } catch (SQLiteException sqliteException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  onCreate err:" + sqliteException.getMessage()
                    + "\nsql = " + sqlStr
                    + "\nisObjects = " + isObjectsEvent);
        }
    }

    @NonNull
    private List<AutopilotEventData> queryEvents(String sqlStr)
    {
        List<AutopilotEventData> events = new ArrayList<>();
        Cursor cursor = null;
        try
        {
            SQLiteOpenHelper databaseHelper = getDatabaseHelper();
            SQLiteDatabase lSQLiteDatabase = databaseHelper.getWritableDatabase();
            // The statement runs as given with no bind arguments, so sqlStr must be complete.
            cursor = lSQLiteDatabase.rawQuery(sqlStr, null);

            while (cursor.moveToNext())
            {
                String eventJson = CursorUtils.getString(cursor, TABLE_EVENT_JSON);
                long eventId = CursorUtils.getLong(cursor, TABLE_EVENT_ID),
                        timeStamp = CursorUtils.getLong(cursor, TABLE_TIME_STAMP);
                // Each row becomes an event that carries its row id, its stored timestamp and this
                // service's topic name.
                events.add(AutopilotEventData.fromJson(context, eventJson, eventId, timeStamp, true, getTopic().getName()));
            }
        } catch (SQLException sqlException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  getEvents err:" + sqlException.getMessage()
                    + "\nrouterId = " + getTopic().getName()
                    + "\nsqlStr = " + sqlStr);
        } finally
        {
            if (cursor != null) cursor.close();
        }
        // After an SQLException this returns whatever was read so far, so the list is never null
        // but may be partial.
        return events;
    }

    @Override
    public List<AutopilotEventData> loadEvents(boolean isObjectsEvent)
    {
        String tableName = getTableName(isObjectsEvent);
        // There is no ORDER BY, so events come back in whatever order SQLite returns the rows.
        String sqlStr = "SELECT * FROM " + tableName;
        return queryEvents(sqlStr);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db, false);
        createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // 从版本 6 之前升级时建表
        if (oldVersion < 6)
        {
            createTable(db, false);
            createTable(db, true);
        }
    }

    @Override
    public void updateEvents(List<AutopilotEventData> events)
    {
        SQLiteDatabase db = null;
        try
        {
            SQLiteOpenHelper databaseHelper = getDatabaseHelper();
            db = databaseHelper.getWritableDatabase();
            // All updates share one transaction. A failing row is reported and skipped, and the
            // rest still commit.
            db.beginTransactionNonExclusive();
            for (AutopilotEventData event : events)
            {
                if (AppUtils.isDebuggable(context))
                {
                    Logger.debug("NewUserEventModelImpl ", "Update a event:\n" + event.toString());
                }
                // Each event goes to the table of its own kind, so one call can update rows in
                // both tables.
                String tableName = getTableName(event.isObjectsEvent());
                String sqlStr = "UPDATE " + tableName + " SET "
                        + TABLE_EVENT_JSON + " = ?,"
                        + TABLE_TIME_STAMP + " = ?"
                        + " WHERE " + TABLE_EVENT_ID + " = ?";

                try
                {
                    // Rows are matched by event id and take the event's own timestamp, unlike
                    // insertEvent, which stores the current time.
                    db.execSQL(sqlStr, new Object[]{event.toJson().toString(), event.getTimeStamp(), event.getEventId()});
                } catch (SQLiteException sqliteException)
                {
                    ErrorReporter.report(context, "NewUserEventModelImpl  updateEvents err:" + sqliteException.getMessage()
                            + "\nsqlStr = " + sqlStr);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException sqliteException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  updateEvents err:" + sqliteException.getMessage());
        } finally
        {
            if (null != db)
            {
                try
                {
                    // endTransaction rolls back unless setTransactionSuccessful was reached. Any
                    // error it throws is ignored.
                    db.endTransaction();
                } catch (Exception e)
                {
                }
            }
        }
    }

    private void deleteExcessEvents(boolean isObjectsEvent)
    {
        String tableName = getTableName(isObjectsEvent);
        // Deletes nothing until the table holds at least MAX_EVENTS_NUMBER rows. It then orders
        // ids by timestamp, newest first, skips the first MAX_EVENTS_NUMBER_OBSERVE and deletes
        // the rest. For example, 3300 rows drop to 3000, while 3299 rows stay as they are. The
        // LIMIT equal to the row count is there because SQLite accepts OFFSET only after a LIMIT.
        String sqlStr = "DELETE FROM " + tableName + " WHERE "
                + "(SELECT COUNT(" + TABLE_EVENT_ID + ") "
                + "FROM " + tableName + ")"
                + ">= " + MAX_EVENTS_NUMBER
                + " AND " + TABLE_EVENT_ID + " IN (SELECT " + TABLE_EVENT_ID + " "
                + "FROM " + tableName + " "
                + "ORDER BY " + TABLE_TIME_STAMP + " desc LIMIT (SELECT COUNT (" + TABLE_EVENT_ID + ") FROM " + tableName + ") "
                + "OFFSET " + MAX_EVENTS_NUMBER_OBSERVE + ")";
        try
        {
            // A failure here is reported only, and insertEvent still goes on to insert.
            getDatabaseHelper().getWritableDatabase().execSQL(sqlStr);
        } catch (SQLException sqlException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  deleteExcessEvent err:" + sqlException.getMessage()
                    + "\nsql = " + sqlStr
                    + "\nisObjects = " + isObjectsEvent
                    + "\nrouterId = " + getTopic().getName());
        }
    }

    @Override
    public void insertEvent(AutopilotEventData event)
    {
        if (AppUtils.isDebuggable(context))
        {
            Logger.debug("NewUserEventModelImpl ", "Insert a new user event:\n" + event.toString());
        }
        SQLiteDatabase db = null;
        try
        {
            SQLiteOpenHelper databaseHelper = getDatabaseHelper();
            db = databaseHelper.getWritableDatabase();
            db.beginTransactionNonExclusive();
            // 插入之前删除过多数据
            deleteExcessEvents(event.isObjectsEvent());
            String tableName = getTableName(event.isObjectsEvent());
            String sqlStr = "INSERT INTO " + tableName + "("
                    + TABLE_EVENT_JSON + "," + TABLE_TIME_STAMP
                    + ") VALUES(?,?)";
            SQLiteStatement statement = db.compileStatement(sqlStr);
            try
            {
                statement.bindString(1, event.toJson().toString());
                // The stored timestamp is the insertion time, not the event's own time, and
                // trimming orders rows by this value.
                statement.bindLong(2, System.currentTimeMillis());
                statement.executeInsert();
                statement.clearBindings();
            } catch (SQLException sqlException)
            {
                ErrorReporter.report(context, "NewUserEventModelImpl  insertEvent err:" + sqlException.getMessage()
                        + "\nsqlStr = " + sqlStr
                        + "\njson: " + JsonUtils.toJsonString(event.toJson()));
                // 插入失败则不提交事务
                return;
            } finally
            {
                // The statement is closed on both the success path and the early-return path.
                if (statement != null) statement.close();
            }
            db.setTransactionSuccessful();
        } catch (SQLException sqlException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  insertEvent err:" + sqlException.getMessage());
        } finally
        {
            if (null != db)
            {
                try
                {
                    db.endTransaction();
                } catch (Exception e)
                {
                }
            }
        }
    }

    @Override
    public void clearEvents(boolean isObjectsEvent)
    {
        String tableName = getTableName(isObjectsEvent);
        // Empties one table outside any transaction. AUTOINCREMENT ids keep rising afterwards,
        // because DELETE does not reset SQLite's sequence.
        String sqlStr = "DELETE FROM " + tableName;

        try
        {
            getDatabaseHelper().getWritableDatabase().execSQL(sqlStr);
        } catch (SQLException sqlException)
        {
            ErrorReporter.report(context, "NewUserEventModelImpl  deleteAllEvents err:" + sqlException.getMessage()
                    + "\nsqlStr = " + sqlStr);
        }
    }

    private SQLiteOpenHelper getDatabaseHelper()
    {
        // The helper is fetched from the shared manager on every call, with this object passed as
        // the Migration and the service's topic as the key.
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }
}
