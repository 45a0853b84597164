/*
 * Keeps autopilot events in SQLite, in two tables with the same columns chosen by the objectsEvent
 * flag, and acts as the Migration that creates and upgrades them. Each public operation gets its
 * database through getDatabaseHelper and builds SQL from the table name and event IDs. It catches
 * SQLException, reports it through Assertions and answers with false, zero or an empty or partial
 * list. insertEvent trims the target table, writes the row and commits in one transaction, and
 * only then notifies the registered listeners. Queries rebuild AutopilotEventData from the stored
 * JSON plus the row's ID, timestamp, fix flag and account.
 */
package net.vallara.autopilot.core.serviceManager.event;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CursorUtils;
import net.vallara.autopilot.utils.Logger;

public class SqliteEventStore extends BaseEventStore implements Migration {
    /**
     * Expands to "EVENT_ID, EVENT_JSON, TIMESTAMP, NEED_TO_FIX, ACCOUNT_ID", the select list of
     * queryEvents; rawQueryEvents reads each of these columns by name, so the two must stay in
     * step.
     */
    private static final String EVENT_COLUMNS = TextUtils.join(", ", Arrays.asList(
            "EVENT_ID",
            "EVENT_JSON",
            "TIMESTAMP",
            "NEED_TO_FIX",
            "ACCOUNT_ID"
    ));

    /**
     * A HashSet, so a listener added twice is stored once and notified once per insert;
     * addListener and removeListener ignore null.
     */
    private Set<EventListener> listeners = new HashSet<>();

    /**
     * CREATE TABLE IF NOT EXISTS makes this a no-op on an existing table. A failure is reported
     * and not rethrown, so onCreate still goes on to the second table. ACCOUNT_ID is NOT NULL with
     * no default here, so every insert must bind it.
     */
    private void createTable(SQLiteDatabase db, boolean objectsEvent) {
        String sql = "CREATE TABLE IF NOT EXISTS "
                + tableName(objectsEvent)
                + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0, ACCOUNT_ID TEXT NOT NULL)";
        try {
            db.execSQL(sql);
        } catch (SQLiteException sqe) {
            Assertions.reportAssertion(context, "EventModel  onCreate err:" + sqe.getMessage() + "\nsql1 = " + sql);
        }
    }

    @NonNull
    private String tableName(boolean objectsEvent) {
        // false selects TABLE_EVENTS and true selects TABLE_OBJECTS_EVENTS; every statement
        // outside onUpgrade takes its table name from here.
        return objectsEvent ? "TABLE_OBJECTS_EVENTS" : "TABLE_EVENTS";
    }

    /**
     * Runs a full SELECT and turns each row into an AutopilotEventData. On SQLException it stops
     * reading and returns the rows already collected, possibly none, so the result is never null.
     */
    @NonNull
    private List<AutopilotEventData> rawQueryEvents(String sqlStr) {
        List<AutopilotEventData> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            cursor = db.rawQuery(sqlStr, null);

            while (cursor.moveToNext()) {
                String event = CursorUtils.getString(cursor, "EVENT_JSON");
                long id = CursorUtils.getLong(cursor, "EVENT_ID");
                long time = CursorUtils.getLong(cursor, "TIMESTAMP");
                // Only a stored 1 counts as needing a fix; 0 or any other value reads as false.
                boolean needToFix = CursorUtils.getInt(cursor, "NEED_TO_FIX") == 1;
                String accountId = CursorUtils.getString(cursor, "ACCOUNT_ID");
                events.add(AutopilotEventData.fromJson(context, event, id, time, needToFix, accountId));
            }

        } catch (SQLException e) {
            Assertions.reportAssertion(context, "EventModel  getEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            // Closing in finally releases the cursor whether the loop ends normally or by an
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return events;
    }


    /**
     * 控制事件表的规模
     * <p>
     * 事件数达到3300条时，删除最老的事件，只保留最新的3000条
     */

    private void trimExcessEvents(boolean objectsEvent) {
        // Since insertEvent trims before it inserts, a table at 3299 rows is left alone and grows
        // to 3300. The next insert sorts newest first and skips 3000, which deletes the 300 oldest
        // rows and leaves 3001 after the new row.
        String tableName = tableName(objectsEvent);
        String sql = "DELETE FROM "
                + tableName
                + " WHERE (SELECT COUNT(EVENT_ID) FROM " + tableName
                + ")>= 3300 AND EVENT_ID"
                + " IN (SELECT "
                + "EVENT_ID FROM "
                + tableName
                + " ORDER BY "
                + "TIMESTAMP"
                + " desc LIMIT (SELECT COUNT ("
                + "EVENT_ID"
                + ") FROM "
                + tableName
                + ") OFFSET 3000)";
        // Errors are reported rather than thrown, so insertEvent goes on with its insert even when
        // trimming fails.
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            db.execSQL(sql);
        } catch (SQLException sqe) {
            Assertions.reportAssertion(context, "EventModel  deleteExcessEvent err:" + sqe.getMessage() + "\nsql = " + sql);
        }
    }


    /**
     * Passes this store as the Migration, together with the topic from getTopic, to
     * DatabaseHelperManager; the helper is fetched again on each call rather than kept in a field.
     */
    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }


    /**
     * Counts only rows with NEED_TO_FIX = 0, leaving out the IDs of ignoredEvents.
     */
    @Override
    public int countEvents(boolean objectsEvent, List<AutopilotEventData> ignoredEvents) {
        return countEventsByFix(objectsEvent, false, ignoredEvents);
    }

    @NonNull
    @Override
    public List<AutopilotEventData> queryEvents(boolean objectsEvent, boolean needToFix, List<AutopilotEventData> ignoredEvents) {
        String tableName = tableName(objectsEvent);
        // For needToFix false and ignored events with IDs 7 and 8 this builds "SELECT ... FROM
        // TABLE_EVENTS WHERE NEED_TO_FIX=0 AND EVENT_ID NOT IN(7,8)  ORDER BY TIMESTAMP", which
        // returns the oldest first.
        StringBuilder sqlBuilder = new StringBuilder("SELECT " + EVENT_COLUMNS + " FROM " + tableName);
        sqlBuilder.append(" WHERE ");
        sqlBuilder.append("NEED_TO_FIX").append("=").append(needToFix ? 1 : 0);

        if (ignoredEvents != null && ignoredEvents.size() > 0) {
            sqlBuilder.append(" AND ");
            sqlBuilder.append("EVENT_ID");
            sqlBuilder.append(" NOT IN").append("(");
            for (AutopilotEventData temp : ignoredEvents) {
                sqlBuilder.append(temp.getEventId()).append(",");
            }
            // Drops the comma left after the last ID; the list is non-empty here, so there is
            // always one to remove.
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        }
        sqlBuilder.append(" ORDER BY ").append("TIMESTAMP");

        return rawQueryEvents(sqlBuilder.toString());
    }

    // database migration 方法
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database gets both tables with the full current column set, ACCOUNT_ID included.
        createTable(db, false);
        createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("EventModel ", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);
        String sql1;
        String sql4;
        String sql;
        // 各分支依次贯穿执行，从旧版本逐步升级到最新版本
        switch (oldVersion) {
            // A version 1 database has TABLE_EVENTS without NEED_TO_FIX; existing rows take 0 from
            // the column default.
            case 1:
                sql1 = "ALTER TABLE TABLE_EVENTS ADD COLUMN NEED_TO_FIX INTEGER DEFAULT 0;";
                try {
                    db.execSQL(sql1);
                } catch (SQLException sqe) {
                    Assertions.reportAssertion(context, "EventModel  onUpgrade err:" + sqe.getMessage() + "\nsql1 = " + sql1);
                }
                Logger.debug("EventModel ", "upgrade to 2 succeed.");

            case 2:
            case 3:
            case 4:
                // Tables made by this CREATE lack ACCOUNT_ID. Starting from 3, for example, the
                // run is this CREATE, then the DROP and both ALTERs of case 5, which add
                // ACCOUNT_ID with default '', then break.
                sql4 = "CREATE TABLE IF NOT EXISTS TABLE_OBJECTS_EVENTS"
                        + " (EVENT_ID INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_JSON TEXT, TIMESTAMP LONG, NEED_TO_FIX INTEGER DEFAULT 0)";
                try {
                    db.execSQL(sql4);
                } catch (SQLException sqe) {
                    Assertions.reportAssertion(context, "EventModel  onUpgrade err:" + sqe.getMessage() + "\nsql4 = " + sql4);
                }
                Logger.debug("EventModel ", "upgrade to 5 succeed.");
            case 5:
                // Each statement has its own try, so a failing DROP or ALTER is reported and the
                // remaining steps still run.
                sql = "DROP TABLE IF EXISTS TABLE_USER_PROPERTY_HISTORY";
                try {
                    db.execSQL(sql);
                } catch (SQLException sqe) {
                    Assertions.reportAssertion(context, "EventModel  onUpgrade err:" + sqe.getMessage() + "\nsql = " + sql);
                }
                sql = "ALTER TABLE TABLE_EVENTS ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT ''";
                try {
                    db.execSQL(sql);
                } catch (SQLException sqe) {
                    Assertions.reportAssertion(context, "EventModel  onUpgrade err:" + sqe.getMessage() + "\nsql51 = " + sql);
                }
                sql = "ALTER TABLE TABLE_OBJECTS_EVENTS ADD COLUMN ACCOUNT_ID TEXT NOT NULL DEFAULT ''";
                try {
                    db.execSQL(sql);
                } catch (SQLException sqe) {
                    Assertions.reportAssertion(context, "EventModel  onUpgrade err:" + sqe.getMessage() + "\nsql52 = " + sql);
                }

                Logger.debug("EventModel ", "upgrade to 6 succeed.");
                break;
            // Versions outside 1 to 5 change nothing.
            default:
                break;
        }
    }


    @Override
    public void addListener(EventListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    protected boolean shouldInit() {
        return true;
    }

    /**
     * 插入事件流程
     *
     */
    @Override
    public boolean insertEvent(AutopilotEventData event) {
        // The event's full text goes to the debug log only in debuggable builds.
        if (AppUtils.isDebuggable(context)) {
            Logger.debug("EventModel ", "Insert a event:\n" + event.toString());
        }

        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // The trim and the insert share this transaction, so the trim's DELETE is committed or
            // rolled back together with the new row.
            db.beginTransactionNonExclusive();
            // 写入事件前，先确保事件表的规模
            trimExcessEvents(event.isObjectsEvent());

            // TIMESTAMP is the insertion time from System.currentTimeMillis, not a time carried by
            // the event; queries and trimming order by it.
            String sql = "INSERT INTO " + tableName(event.isObjectsEvent())
                    + "(EVENT_JSON,NEED_TO_FIX,ACCOUNT_ID,TIMESTAMP)"
                    + " VALUES(?,?,?,?)";

            SQLiteStatement statement = db.compileStatement(sql);
            try {
                // Positions follow the column list (EVENT_JSON, NEED_TO_FIX, ACCOUNT_ID,
                // TIMESTAMP).
                statement.bindString(1, event.toJson().toString());
                statement.bindLong(2, event.isFixed() ? 1 : 0);
                statement.bindString(3, event.getAccountId());
                statement.bindLong(4, System.currentTimeMillis());
                statement.executeInsert();
                statement.clearBindings();
            } catch (SQLException sqe) {
                Assertions.reportAssertion(
                        context,
                        "EventModel  insertEvent err:"
                                + sqe.getMessage()
                                + "\nsqlStr = "
                                + sql
                                + "\njson: "
                                + JsonUtils.toJsonString(event.toJson())
                );
                // Returning here skips setTransactionSuccessful, so the finally blocks close the
                // statement and end the transaction without committing, which undoes the trim as
                // well.
                return false;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
            // Marks the transaction for commit; the commit itself happens in endTransaction in the
            // finally block.
            db.setTransactionSuccessful();
        } catch (SQLException sqe) {
            Assertions.reportAssertion(context, "EventModel  insertEvent err:" + sqe.getMessage());
            return false;
        } finally {
            if (db != null) {
                try {
                    // An error while ending the transaction means the insert was not committed,
                    // so the method reports failure.
                    db.endTransaction();
                } catch (Exception ex) {
                    Assertions.reportAssertion(context, "EventModel  insertEvent endTransaction err:" + ex.getMessage());
                    return false;
                }
            }
        }

        // Listeners run only after a committed insert, on the calling thread, and receive the same
        // event object that was passed in.
        for (EventListener listener : listeners) {
            listener.onEventInserted(event);
        }
        return true;
    }


    @Override
    public boolean deleteAllEvents(boolean objectsEvent) {
        // Removes every row of one table in a single statement outside any transaction; the other
        // table is untouched.
        String sqlStr = "DELETE FROM " + tableName(objectsEvent);
        try {
            SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
            db.execSQL(sqlStr);

        } catch (SQLException e) {
            Assertions.reportAssertion(context, "EventModel  deleteAllEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        }

        return true;
    }


    /**
     * Applies the same filter as queryEvents to a COUNT. With objectsEvent false, needToFix true
     * and no ignored events it runs "SELECT COUNT(EVENT_ID) FROM TABLE_EVENTS WHERE
     * NEED_TO_FIX=1".
     */
    public int countEventsByFix(boolean objectsEvent, boolean needToFix, List<AutopilotEventData> ignoredEvents) {
        String sqlStr = "SELECT COUNT(EVENT_ID) FROM " + tableName(objectsEvent)
                + " WHERE NEED_TO_FIX=" + (needToFix ? 1 : 0);

        StringBuilder sqlBuilder = new StringBuilder(sqlStr);
        if (ignoredEvents != null && ignoredEvents.size() > 0) {
            sqlBuilder.append(" AND ");
            sqlBuilder.append("EVENT_ID");
            sqlBuilder.append(" NOT IN").append("(");
            for (AutopilotEventData temp : ignoredEvents) {
                sqlBuilder.append(temp.getEventId()).append(",");
            }
            sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
            sqlBuilder.append(") ");
        }

        sqlStr = sqlBuilder.toString();

        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            // COUNT yields a single row, so the loop reads once; on SQLException the result stays
            // 0.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            Assertions.reportAssertion(context, "EventModel  getEventCount err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    @Override
    public void removeListener(EventListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean deleteEvents(boolean objectsEvent, List<AutopilotEventData> ignoredEvents) {
        String tableName = tableName(objectsEvent);
        // The listed events are the ones deleted. A null or empty list deletes nothing and returns
        // true without opening the database.
        if (ignoredEvents == null || ignoredEvents.size() == 0) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        for (AutopilotEventData temp : ignoredEvents) {
            sb.append(temp.getEventId()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        // With objectsEvent false and events with IDs 4 and 9 this is "DELETE FROM TABLE_EVENTS
        // WHERE EVENT_ID IN(4,9)".
        String sqlStr = "DELETE FROM "
                + tableName
                + " WHERE EVENT_ID IN("
                + sb
                + ")";

        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            db.execSQL(sqlStr);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Assertions.reportAssertion(context, "EventModel  deleteEvents err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            return false;
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ex) {
                    // nothing here
                }
            }
        }
        return true;
    }


}
