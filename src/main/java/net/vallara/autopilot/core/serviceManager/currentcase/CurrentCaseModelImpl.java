/*
 * Persists current cases in a CURRENT_CASE SQLite table keyed by topic ID, with the cache
 * inherited from CacheableService in front of it. Saves write the cache first and then replace
 * rows inside one transaction. Lookups serve cached entries, query only the missing topic IDs, and
 * cache what they read. When a config arrives, each named topic is removed from the cache and its
 * row deleted, so lookups return nothing for it until it is saved again. SQLite errors are
 * reported through Assertions, not thrown.
 */
package net.vallara.autopilot.core.serviceManager.currentcase;

import android.database.Cursor;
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
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;

/**
 * 基于SQLite并带内存缓存的CurrentCase存储
 */
public final class CurrentCaseModelImpl extends CurrentCaseModel implements Migration, ConfigCallback {

    /**
     * Maps the cursor's current row to a CurrentCase; any nonzero IS_DEFAULT counts as true, and a
     * null CASE_ID becomes an empty string through the constructor.
     */
    private CurrentCase readCurrentCase(Cursor cursor) {
        int isDefault = CursorUtils.getInt(cursor, "IS_DEFAULT");
        return new CurrentCase(
                CursorUtils.getString(cursor, "TOPIC_ID"),
                CursorUtils.getString(cursor, "CASE_ID"),
                isDefault != 0);
    }

    private CurrentCase getCachedCurrentCase(String topicId) {
        return (CurrentCase) super.getCached(topicId);
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // Gets the helper for this service's topic from the shared DatabaseHelperManager, passing
        // this instance, which implements Migration.
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createSql = "";
        try {
            // TOPIC_ID is the primary key, so a topic holds at most one current case and REPLACE
            // INTO overwrites it.
            createSql = "CREATE TABLE IF NOT EXISTS CURRENT_CASE (TOPIC_ID TEXT PRIMARY KEY, CASE_ID TEXT NOT NULL, IS_DEFAULT INTEGER DEFAULT 0)";
            database.execSQL(createSql);
        } catch (SQLiteException exception) {
            String reason = "CurrentCaseModelImpl onCreate err:" + exception.getMessage() + "\nsqlStr = " + createSql;
            Assertions.reportAssertion(context, reason);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int currentVersion, int newVersion) {

    }

    @Override
    public void saveCurrentCases(List<CurrentCase> currentCases) {

        // Null or empty input is a no-op, and null elements are skipped in both loops.
        if (CollectionUtils.isEmpty(currentCases)) {
            return;
        }
        // 先更新缓存，再写入数据库
        for (CurrentCase currentCase : currentCases) {
            if (currentCase == null) {
                continue;
            }
            // The cache is updated before the database, so cached reads return the new value even
            // if the write below fails.
            super.putCached(currentCase.getTopicId(), currentCase);
        }

        SQLiteDatabase database = null;
        SQLiteStatement updateStatement = null;
        try {
            database = getDatabaseHelper().getWritableDatabase();
            // 非独占的写事务
            database.beginTransactionNonExclusive();
            // One compiled statement is reused for every row, with bindings cleared after each
            // execution.
            updateStatement = database.compileStatement(
                    "REPLACE INTO  CURRENT_CASE(TOPIC_ID, CASE_ID, IS_DEFAULT) VALUES (?, ?, ?)");

            for (CurrentCase currentCase : currentCases) {
                if (currentCase == null) {
                    continue;
                }
                // A failure on one row is reported and skipped; the remaining rows still run, and
                // the transaction is still marked successful.
                try {
                    updateStatement.bindString(1, currentCase.getTopicId());
                    updateStatement.bindString(2, currentCase.getCaseId());
                    updateStatement.bindLong(3, currentCase.isDefault() ? 1 : 0);
                    updateStatement.execute();
                    updateStatement.clearBindings();
                } catch (SQLiteException e) {
                    String reason = "CurrentCaseModelImpl updateCurrentCase err:" + e.getMessage()
                            + "\n" + "topicId =" + currentCase.getTopicId()
                            + "\n" + "sqlStr = " + "REPLACE INTO  CURRENT_CASE(TOPIC_ID, CASE_ID, IS_DEFAULT) VALUES (?, ?, ?)";
                    Assertions.reportAssertion(context, reason);
                }
            }
            // This line is reached only when opening, beginning the transaction and compiling all
            // succeeded. endTransaction then commits; otherwise it rolls back.
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            String reason = "CurrentCaseModelImpl updateCurrentCase err:" + e.getMessage();
            Assertions.reportAssertion(context, reason);
        } finally {
            if (updateStatement != null) {
                updateStatement.close();
            }
            if (database != null) {
                // Ending the transaction is attempted whenever a database was obtained, and any
                // exception from it is ignored.
                try {
                    database.endTransaction();
                } catch (Exception ignore) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void saveCurrentCase(CurrentCase currentCase) {
        if (currentCase == null) {
            return;
        }
        // Delegates to the batch path, so a single save follows the same cache-then-transaction
        // order.
        this.saveCurrentCases(Collections.singletonList(currentCase));
    }

    @Override
    public void onConfigReady(ServiceConfig config) {
        // Each config name is treated as a topic ID to invalidate in both the cache and the table.
        List<String> names = config.getNames();
        if (CollectionUtils.isEmpty(names)) {
            return;
        }

        StringBuilder topicIdsBuilder = new StringBuilder();
        for (String name : names) {
            // 清除该topic的缓存
            super.removeCached(name);

            topicIdsBuilder.append("'");
            // Single quotes are doubled to escape them inside SQL literals, and String.valueOf
            // turns a null name into the text null; names a and b'c produce 'a','b''c'.
            topicIdsBuilder.append(String.valueOf(name).replace("'", "''"));
            topicIdsBuilder.append("'");
            topicIdsBuilder.append(",");
        }
        // names is non-empty here, so at least one trailing comma exists to drop.
        topicIdsBuilder.deleteCharAt(topicIdsBuilder.length() - 1);
        String topicIds = topicIdsBuilder.toString();

        String sqlStr = "DELETE FROM CURRENT_CASE WHERE TOPIC_ID IN(" + topicIds + ")";

        SQLiteDatabase database = null;
        SQLiteStatement deleteStatement = null;
        try {
            // The delete runs as one statement without an explicit transaction.
            database = getDatabaseHelper().getWritableDatabase();
            deleteStatement = database.compileStatement(sqlStr);
            deleteStatement.executeUpdateDelete();
        } catch (SQLiteException e) {
            String reason = "CurrentCaseModelImpl onConfigUpdate err:" + e.getMessage() + "\nsqlStr = " + sqlStr;
            Assertions.reportAssertion(context, reason);
        } finally {
            if (deleteStatement != null) {
                deleteStatement.close();
            }
        }
    }

    @NonNull
    @Override
    public List<CurrentCase> getCurrentCases(List<String> topicIds) {
        // Returns a fresh mutable list: cached entries first in input order, then database rows in
        // query order. Topics with no row are left out.
        List<CurrentCase> currentCases = new ArrayList<>();
        if (CollectionUtils.isEmpty(topicIds)) {
            return currentCases;
        }

        StringBuilder topicIdsBuilder = new StringBuilder();
        for (String topicId : topicIds) {
            // A cache hit is added directly and kept out of the SQL query.
            CurrentCase cachedCurrentCase = getCachedCurrentCase(topicId);
            if (cachedCurrentCase != null) {
                currentCases.add(cachedCurrentCase);
                continue;
            }

            topicIdsBuilder.append("'");
            topicIdsBuilder.append(String.valueOf(topicId).replace("'", "''"));
            topicIdsBuilder.append("'");
            topicIdsBuilder.append(",");
        }

        // If every topic was cached, the database is never opened.
        if (topicIdsBuilder.length() <= 0) {
            return currentCases;
        }

        topicIdsBuilder.deleteCharAt(topicIdsBuilder.length() - 1);
        String unCachedTopicIds = topicIdsBuilder.toString();

        // For topics a (cached) plus b and c (uncached), this queries TOPIC_ID IN ('b','c'); a
        // repeated uncached ID still matches its row only once.
        String sqlStr = "SELECT * FROM CURRENT_CASE WHERE TOPIC_ID IN (" + unCachedTopicIds + ")";

        Cursor cursor = null;
        try {
            // Each row read here is also put in the cache, so the next lookup for that topic skips
            // SQL.
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                CurrentCase currentCase = readCurrentCase(cursor);
                currentCases.add(currentCase);
                // 更新缓存
                putCached(currentCase.getTopicId(), currentCase);
            }
        } catch (SQLiteException e) {
            String reason = "CurrentCaseModelImpl getCurrentCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr;
            Assertions.reportAssertion(context, reason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return currentCases;
    }

    @Nullable
    @Override
    public CurrentCase getCurrentCase(String topicId) {
        // A null or empty topic ID returns null without touching the cache or the database.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        List<CurrentCase> currentCases = getCurrentCases(Collections.singletonList(topicId));
        // The list has at most one element: either the cache hit or the single primary-key row.
        if (currentCases.size() > 0) {
            return currentCases.get(0);
        }
        return null;
    }

}
