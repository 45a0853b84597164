/*
 * Stores topic metadata rows in the SQLite table TOPIC_META and answers lookups from the inherited
 * cache (getCached/putCached) before it queries the database. Configuration arrives through
 * onConfigReady, which deletes the listed ids, upserts the given rules and passes the config to
 * the SensitivityTopicIdStore; each write updates the cache before the table. Lookups by id return
 * a cached entry first, while reads by type or of all rows always query the table and then refresh
 * the cache with each row. shouldInit must run before onConfigReady or getTopicName, because it
 * creates the resolver they use. SQLite errors are reported through Assertions and are not thrown.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;

/**
 * Keeps topic metadata in the TOPIC_META table, with an in-memory cache in front of it.
 */
public final class TopicMetaModelImpl extends TopicRegistry implements Migration, ConfigCallback {

    /**
     * Created in shouldInit and used for name lookups and config updates; it stays null until
     * shouldInit has run.
     */
    private SensitivityTopicIdStore resolver;

    /**
     * Builds a TopicInfo from the cursor's current row: an unrecognised TOPIC_TYPE falls back to
     * LIFE_TIME through TopicType.fromValue, an empty TOPIC_PARAMS becomes null params, and any
     * non-zero IS_SP_LAN reads as true.
     */
    @NonNull
    private TopicInfo fromCursor(Cursor cursor) {
        return new TopicInfo(CursorUtils.getString(cursor, "TOPIC_ID"),
                TopicType.fromValue(CursorUtils.getString(cursor, "TOPIC_TYPE")),
                CursorUtils.getString(cursor, "TOPIC_NAME"),
                TopicParams.fromJsonString(CursorUtils.getString(cursor, "TOPIC_PARAMS")),
                CursorUtils.getInt(cursor, "IS_SP_LAN") != 0);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        {
            // IF NOT EXISTS lets this run again on an existing database without error; TOPIC_ID as
            // primary key is what lets the REPLACE in saveTopicMetas overwrite a topic instead of
            // adding a second row for it.
            String sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_META ("
                    + "TOPIC_ID TEXT PRIMARY KEY, "
                    + "TOPIC_NAME TEXT NOT NULL, "
                    + "TOPIC_TYPE TEXT NOT NULL, "
                    + "TOPIC_PARAMS TEXT NOT NULL, "
                    + "IS_SP_LAN INTEGER DEFAULT 0"
                    + ")";
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException e) {
                Assertions.reportAssertion(context, "TopicMetaModelImpl onCreate err1:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            }
        }
        {
            // The index backs the TOPIC_TYPE equality filter in getTopicsByType; its own try block
            // means a failure here is reported separately as err2.
            String sqlStr = "CREATE INDEX IF NOT EXISTS TOPIC_META_TOPIC_TYPE_index ON TOPIC_META(TOPIC_TYPE);";
            try {
                db.execSQL(sqlStr);
            } catch (SQLiteException e) {
                Assertions.reportAssertion(context, "TopicMetaModelImpl onCreate err2:" + e.getMessage() + "\nsqlStr = " + sqlStr);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onConfigReady(ServiceConfig serviceConfig) {
        // Deletion runs before saving, so an id that appears both in the names and in the rules
        // ends up stored with its new rule and is not left deleted.
        removeTopics(serviceConfig.getNames());
        saveTopicMetas(serviceConfig.getRules());
        resolver.applyConfig(serviceConfig);
    }

    @Override
    protected boolean shouldInit() {
        resolver = new SensitivityTopicIdStore(context);
        return true;
    }

    /**
     * Drops the given ids from the cache and then from the table with one DELETE ... IN statement;
     * a null or empty list does nothing.
     */
    private void removeTopics(List<String> archivedTopicIds) {
        if (CollectionUtils.isEmpty(archivedTopicIds)) {
            return;
        }

        StringBuilder inClause = new StringBuilder();
        for (String s : archivedTopicIds) {
            removeCached(s);
            // Each id is quoted with any single quote doubled, so ids a and b'c build 'a','b''c',
            // and the trailing comma is removed on the next step.
            inClause.append("'").append(String.valueOf(s).replace("'", "''")).append("'").append(",");
        }
        inClause.deleteCharAt(inClause.length() - 1);

        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        String sqlStr = "DELETE FROM TOPIC_META WHERE TOPIC_ID IN(" + inClause.toString() + ")";

        SQLiteStatement statement = null;
        try {
            statement = db.compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicMetaModelImpl archiveTopics err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Upserts the given rules: the cache is filled first, then every row is written inside one
     * non-exclusive transaction that reuses a single compiled REPLACE statement.
     */
    private void saveTopicMetas(List<TopicInfo> metas) {
        if (CollectionUtils.isEmpty(metas)) {
            return;
        }
        for (TopicInfo meta : metas) {
            putCached(meta.getTopicId(), meta);
        }

        String sqlStr = "REPLACE INTO TOPIC_META(TOPIC_ID, "
                + "TOPIC_NAME, "
                + "TOPIC_TYPE, "
                + "TOPIC_PARAMS, "
                + "IS_SP_LAN) VALUES (?, ?, ?, ?, ?)";

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = getDatabaseHelper().getWritableDatabase();
            db.beginTransactionNonExclusive();
            statement = db.compileStatement(sqlStr);

            for (TopicInfo meta : metas) {
                try {
                    statement.bindString(1, meta.getTopicId());
                    statement.bindString(2, meta.getName());
                    statement.bindString(3, meta.getType().getValue());
                    // A null filter is stored as an empty string, which fromJsonString turns back
                    // into null when the row is read.
                    statement.bindString(4, meta.getFilter() == null ? "" : meta.getFilter().toString());
                    statement.bindLong(5, meta.isSpLan() ? 1 : 0);
                    statement.execute();
                    // Clears the bound values before the next row reuses the statement.
                    statement.clearBindings();
                } catch (SQLiteException e) {
                    Assertions.reportAssertion(context, "TopicMetaModelImpl updateTopicMeta err:" + e.getMessage() + "\ntopicId = " + meta.getTopicId() + "\nsqlStr = " + sqlStr);
                }
            }

            // Without this call, endTransaction in the finally block rolls back every row written
            // above.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicMetaModelImpl updateTopicMeta err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            // db stays null when getWritableDatabase throws, so no transaction was begun and none
            // is ended.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private TopicInfo getCachedTopicMeta(String topicId) {
        return (TopicInfo) getCached(topicId);
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // Fetches the helper from the shared DatabaseHelperManager on each call, passing this
        // object as the Migration.
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    @Override
    @Nullable
    public TopicInfo getTopic(String topicId) {
        // A null or empty id returns null without touching the cache or the database.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        TopicInfo cached = getCachedTopicMeta(topicId);
        if (cached != null) {
            return cached;
        }
        TopicInfo metaFromDB = null;
        String sqlStr = "SELECT * FROM TOPIC_META WHERE TOPIC_ID = ?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery(sqlStr, new String[]{topicId});
            // TOPIC_ID is the primary key, so at most one row can match.
            if (cursor.moveToNext()) {
                metaFromDB = fromCursor(cursor);
            }
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicMetaModelImpl getTopicMeta err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is cached even when it is null, which happens when no row matched or the
        // query failed.
        putCached(topicId, metaFromDB);
        return metaFromDB;
    }

    @Override
    @NonNull
    public String getTopicName(String topic) {
        // Delegates to the resolver created in shouldInit.
        return resolver.getTopicIdByName(topic);
    }

    @Override
    @NonNull
    public List<TopicInfo> getTopicsByType(TopicType topicType) {
        List<TopicInfo> metas = new ArrayList<>();
        // The type's value is written into the SQL instead of being bound; it comes from a
        // TopicType constant, and none of those values contains a quote.
        String sqlStr = "SELECT * FROM TOPIC_META WHERE TOPIC_TYPE = '" + topicType.getValue() + "'";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                metas.add(fromCursor(cursor));
            }
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicMetaModelImpl getTopicMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Rows read before any SQLite error are still returned, and each is put into the cache
        // under its id, replacing what was held for it.
        for (TopicInfo meta : metas) {
            putCached(meta.getTopicId(), meta);
        }
        return metas;
    }

    @Override
    @NonNull
    public List<TopicInfo> getAllTopics() {
        List<TopicInfo> metas = new ArrayList<>();
        String sqlStr = "SELECT * FROM TOPIC_META";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
            cursor = db.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                TopicInfo meta = fromCursor(cursor);
                metas.add(meta);
            }
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicMetaModelImpl getAllTopicMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Caching each row here lets later getTopic calls for these ids skip the database.
        for (TopicInfo meta : metas) {
            putCached(meta.getTopicId(), meta);
        }
        return metas;
    }
}
