/*
 * Persists TopicUpdateInfo records in a SQLite table TOPIC_UPDATE_INFO keyed by topic id, with an
 * in-memory cache kept in step by every write and read. Writes update the cache first and then the
 * table inside a transaction. Lookups by id use the cache and query the table only for misses.
 * Every row read from the table is put back into the cache. SQL errors are reported as assertions
 * rather than thrown, so callers may get partial results.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;
import net.vallara.autopilot.utils.Logger;

public final class TopicUpdateInfoModelImp extends TopicUpdateInfoModel implements Migration {

    /**
     * IS_DEFAULT is read as true for any positive value, and a null CASE_ID becomes "" in the
     * TopicUpdateInfo constructor.
     */
    private TopicUpdateInfo cursorToTopicUpdateInfo(Cursor cursor) {
        return new TopicUpdateInfo(
                CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"),
                CursorUtils.getLong(cursor, "LAST_FETCH_SUCCESS_TIME"),
                CursorUtils.getInt(cursor, "IS_DEFAULT") > 0
        );
    }

    /**
     * Runs one DELETE for all ids on the caller's database, inside the caller's transaction. Each
     * id is quoted into an IN list, so ["a", "b'c"] becomes 'a','b''c'. Does nothing for a null
     * database or an empty list.
     */
    private void archiveTopics(SQLiteDatabase db, List<String> topicIds) {
        if (db == null || CollectionUtils.isEmpty(topicIds)) {
            return;
        }

        StringBuilder idBuilder = new StringBuilder();
        for (String id : topicIds) {
            // Quotes are doubled so an id cannot break out of the SQL literal
            idBuilder.append("'").append(String.valueOf(id).replace("'", "''")).append("'").append(",");
        }
        // The list is non-empty here, so at least one trailing comma exists to drop.
        idBuilder.deleteCharAt(idBuilder.length() - 1);

        String sqlStr = String.format("DELETE FROM TOPIC_UPDATE_INFO WHERE TOPIC_ID IN(%s)", idBuilder.toString());
        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException exception) {
            Assertions.reportAssertion(context, "TopicUpdateInfoModelImp archiveTopics err:"
                    + exception.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * selectionStr is appended verbatim after the table name, so it must be empty or a full WHERE
     * clause. On a SQL error the rows read so far are returned and stay cached.
     */
    private List<TopicUpdateInfo> queryTopicUpdateInfos(String selectionStr) {
        List<TopicUpdateInfo> infos = new ArrayList<>();
        String sqlStr = "SELECT * FROM TOPIC_UPDATE_INFO " + selectionStr;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getDatabaseHelper().getReadableDatabase();
            cursor = database.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                TopicUpdateInfo info = cursorToTopicUpdateInfo(cursor);
                infos.add(info);
                // Each row read refreshes the cache, so a query also warms later single lookups.
                putCached(info.getTopicId(), info);
            }
        } catch (SQLiteException exception) {
            Assertions.reportAssertion(context, "TopicUpdateInfoModelImp getTopicUpdateInfos err:"
                    + exception.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }

    private TopicUpdateInfo getCachedTopicUpdateInfo(String topicId) {
        return (TopicUpdateInfo)getCached(topicId);
    }

    /**
     * The helper is obtained per call from the shared manager, keyed by this model and its topic.
     */
    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TOPIC_ID is the primary key, which lets REPLACE INTO overwrite an existing row. On a
        // fresh table IS_DEFAULT defaults to 1.
        String sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_UPDATE_INFO (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT NOT NULL, "
                + "LAST_FETCH_SUCCESS_TIME LONG DEFAULT 0, IS_DEFAULT INTEGER NOT NULL DEFAULT 1)";
        try {
            db.execSQL(sqlStr);
        } catch (SQLiteException exception) {
            Assertions.reportAssertion(context, "onCreate err:" + exception.getMessage()
                                        + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("TopicUpdateInfoModelImp", "try to upgrade db from oldVersion:" + oldVersion + " to newVersion:" + newVersion);

        // Only an upgrade from version 1 changes anything. The column must be added before the
        // UPDATE that sets it. Each step reports its own failure and continues, so a failed ALTER
        // still lets the UPDATE run and fail separately.
        if (oldVersion == 1) {
            String sql11 = "ALTER TABLE TOPIC_UPDATE_INFO ADD COLUMN IS_DEFAULT INTEGER NOT NULL DEFAULT 0";
            try {
                db.execSQL(sql11);
            } catch (SQLException exception) {
                Assertions.reportAssertion(context, "TopicUpdateInfoModelImp onUpgrade err:" + exception.getMessage()
                        + "\nsql11 = " + sql11);
            }

            String sql12 = "UPDATE TOPIC_UPDATE_INFO SET IS_DEFAULT = 1 WHERE CASE_ID = ''";
            try {
                db.execSQL(sql12);
            } catch (SQLException exception) {
                Assertions.reportAssertion(context, "TopicUpdateInfoModelImp onUpgrade err:" + exception.getMessage()
                        + "\nsql12 = " + sql12);
            }

            Logger.debug("TopicUpdateInfoModelImp", "upgrade to 2 succeed.");
        }
    }

    @Override
    public void updateTopicUpdateInfos(List<TopicUpdateInfo> topicUpdateInfos) {
        if (CollectionUtils.isEmpty(topicUpdateInfos)) {
            return;
        }

        // The cache is updated before the database write, so readers see the new values even if
        // the write then fails.
        for (TopicUpdateInfo updateInfo : topicUpdateInfos) {
            if (updateInfo == null) {
                continue;
            }
            putCached(updateInfo.getTopicId(), updateInfo);
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            // All rows are written in one transaction; it commits only if setTransactionSuccessful
            // is reached.
            db.beginTransactionNonExclusive();
            String sqlStr = "REPLACE INTO  TOPIC_UPDATE_INFO(TOPIC_ID, CASE_ID, LAST_FETCH_SUCCESS_TIME, IS_DEFAULT) VALUES (?, ?, ?, ?)";
            statement = db.compileStatement(sqlStr);
            for (TopicUpdateInfo info : topicUpdateInfos) {
                if (info == null) {
                    continue;
                }
                // A failing row is reported and skipped inside the loop. It does not roll back the
                // transaction, so the other rows are still committed.
                try {
                    int index = 1;
                    statement.bindString(index++, info.getTopicId());
                    statement.bindString(index++, info.getCaseId());
                    statement.bindLong(index++, info.getLastFetchSuccessTime());
                    statement.bindLong(index, info.isDefault() ? 1 : 0);
                    statement.execute();
                    // Bindings are cleared so the reused statement starts each row empty.
                    statement.clearBindings();
                } catch (SQLiteException exception) {
                    Assertions.reportAssertion(context, "TopicUpdateInfoModelImp updateTopicUpdateInfos err:"
                            + exception.getMessage() + "\ntopicId =" + info.getTopicId()
                            + "\nsqlStr = " + sqlStr);
                }
                putCached(info.getTopicId(), info);
            }
            // Reached unless getting the database, starting the transaction or compiling the
            // statement threw. In those cases endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Assertions.reportAssertion(context, "TopicUpdateInfoModelImp updateTopicUpdateInfos err:"
                    + exception.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void deleteTopicUpdateInfos(List<String> topicIds) {
        // topicIds must not be null, because this loop iterates it before archiveTopics checks for
        // empty. Cache entries are dropped even if the delete fails.
        for (String topicId : topicIds) {
            removeCached(topicId);
        }

        SQLiteDatabase db = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();

            archiveTopics(db, topicIds);

            db.setTransactionSuccessful();
        } catch (SQLiteException exception) {
            Assertions.reportAssertion(context, "TopicUpdateInfoModelImp deleteTopicUpdateInfos err:" + exception.getMessage());
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    @NonNull
    public List<TopicUpdateInfo> getTopicUpdateInfos(List<String> topicIds) {
        List<TopicUpdateInfo> updateInfos = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (String topicId : topicIds) {
            TopicUpdateInfo updateInfo = getCachedTopicUpdateInfo(topicId);
            if (updateInfo != null) {
                updateInfos.add(updateInfo);
            } else {
                // Quotes are doubled so an id cannot break out of the SQL literal
                builder.append("'").append(String.valueOf(topicId).replace("'", "''")).append("'").append(",");
            }
        }

        // When every id was a cache hit, the database is not touched.
        if (builder.length() <= 0) {
            return updateInfos;
        }

        builder.deleteCharAt(builder.length() - 1);
        String sqlStr = "WHERE TOPIC_ID IN (" + builder.toString() + ")";
        List<TopicUpdateInfo> outInfos = queryTopicUpdateInfos(sqlStr);
        updateInfos.addAll(outInfos);
        return updateInfos;
    }

    @Override
    public @Nullable TopicUpdateInfo getTopicUpdateInfo(String topicId) {
        // Null or empty ids return null without consulting the cache or the table.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        List<TopicUpdateInfo> infoList = getTopicUpdateInfos(Collections.singletonList(topicId));
        if (infoList.size() > 0) {
            return infoList.get(0);
        }
        return null;
    }

    @Override
    public @NonNull List<TopicUpdateInfo> getAllTopicUpdateInfos() {
        // An empty selection reads the whole table, bypassing the cache for reads but refreshing
        // it with every row.
        String sqlStr = "";
        return queryTopicUpdateInfos(sqlStr);
    }
}
