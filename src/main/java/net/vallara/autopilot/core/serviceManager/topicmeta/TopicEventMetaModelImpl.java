/*
 * Keeps, per topic id, the list of event names in a TOPIC_EVENT_META SQLite table, with the
 * CacheableService cache in front of it. Configuration arrives through onConfigReady, which first
 * deletes rows and cache entries for the topics in the config names, then caches and writes the
 * topics in the config events. getTopicEventMeta checks the cache first and falls back to a
 * single-row query, caching what it gets. Event names are stored as JSON object text in
 * EVENT_NAMES, and SQLite errors are reported through Assertions rather than thrown.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;

public final class TopicEventMetaModelImpl extends TopicDefinitions implements Migration, ConfigCallback {
    /**
     * Wraps the names in an object under KEY_EVENTS, e.g. ["open", "close"] becomes
     * {"KEY_EVENTS":["open","close"]}; an empty list gives an empty array.
     */
    private JsonObject eventsToJson(List<String> eventNames) {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        for (String str : eventNames) {
            jsonArray.add(str);
        }
        jsonObject.add("KEY_EVENTS", jsonArray);
        return jsonObject;
    }

    /**
     * Inverse of eventsToJson: when KEY_EVENTS holds no array, the result is an empty list rather
     * than null.
     */
    private List<String> eventsFromJson(JsonObject jsonObject) {
        List<String> eventNames = new ArrayList<>();
        JsonArray jsonArray = JsonUtils.getJsonArray(jsonObject, "KEY_EVENTS");
        if (jsonArray != null) {
            for (JsonElement jsonElement : jsonArray) {
                String str = JsonUtils.getString(jsonElement);
                eventNames.add(str);
            }
        }
        return eventNames;
    }

    /**
     * Builds one meta from the cursor's current row, parsing the EVENT_NAMES text back through
     * eventsFromJson.
     */
    private TopicEventMeta readMeta(Cursor cursor) {
        String topicId = CursorUtils.getString(cursor, "TOPIC_ID");
        List<String> eventNames = eventsFromJson(JsonUtils.parseJsonObject(CursorUtils.getString(cursor, "EVENT_NAMES")));
        return new TopicEventMeta(topicId, eventNames);
    }

    private void deleteMetas(@NonNull ServiceConfig config) {
        List<String> names = config.getNames();
        // A null or empty names list returns here, which also keeps deleteCharAt below from
        // running on an empty builder.
        if (CollectionUtils.isEmpty(names)) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (String topicId : names) {
            removeCached(topicId);
            // 转义后作为 SQL 字符串字面量
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(topicId))).append(",");
        }
        // Drops the trailing comma, e.g. ids x and y give 'x','y' inside the IN list.
        builder.deleteCharAt(builder.length() - 1);
        String idString = builder.toString();
        String sqlStr = "DELETE FROM TOPIC_EVENT_META WHERE TOPIC_ID IN(" + idString + ")";
        SQLiteStatement statement = null;
        try {
            statement = getDatabaseHelper().getWritableDatabase().compileStatement(sqlStr);
            statement.executeUpdateDelete();
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicEventMetaModelImpl archiveTopicEventMetas err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    private void updateMetas(@NonNull ServiceConfig config) {
        final List<TopicEventMeta> eventMetas = config.getEvents();
        if (CollectionUtils.isEmpty(eventMetas)) {
            return;
        }
        // The cache is updated before the database write, so lookups see these metas even if a row
        // below fails to store.
        for (TopicEventMeta topicEventMeta : eventMetas) {
            putCached(topicEventMeta.getTopicId(), topicEventMeta);
        }
        SQLiteStatement statement = null;
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = getDatabaseHelper().getWritableDatabase();
            // All rows go in one transaction; REPLACE overwrites any row with the same TOPIC_ID
            // because that column is the primary key.
            writableDatabase.beginTransactionNonExclusive();
            statement = writableDatabase.compileStatement("REPLACE INTO  TOPIC_EVENT_META(TOPIC_ID, EVENT_NAMES) VALUES (?, ?)");
            for (TopicEventMeta topicEventMeta : eventMetas) {
                // A failing row is reported and skipped so the remaining rows still run.
                try {
                    statement.bindString(1, topicEventMeta.getTopicId());
                    statement.bindString(2, eventsToJson(topicEventMeta.getEventNames()).toString());
                    statement.execute();
                    // Clears the bound values so the compiled statement can be reused for the next
                    // row.
                    statement.clearBindings();
                } catch (SQLiteException e) {
                    Assertions.reportAssertion(context, "TopicEventMetaModelImpl updateNewTopicEventMetas err:" + e.getMessage() + "\ntopicId =" + topicEventMeta.getTopicId() + "\nsqlStr = " + "REPLACE INTO  TOPIC_EVENT_META(TOPIC_ID, EVENT_NAMES) VALUES (?, ?)");
                }
            }
            // Marked successful even when some rows failed, so the rows that did succeed are
            // committed at endTransaction.
            writableDatabase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicEventMetaModelImpl updateNewTopicEventMetas err:" + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            // writableDatabase stays null if getWritableDatabase threw, so no transaction is ended
            // then; errors from endTransaction are ignored.
            if (writableDatabase != null) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception ignore) {
                }
            }
        }
    }

    private TopicEventMeta getCachedMeta(String topicId) {
        return (TopicEventMeta) getCached(topicId);
    }

    private SQLiteOpenHelper getDatabaseHelper() {
        // Passes this object, which implements Migration, together with the context and getTopic()
        // to pick the helper.
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // TOPIC_ID is the primary key, which lets the REPLACE in updateMetas update rather than
        // duplicate a topic.
        String sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_EVENT_META (TOPIC_ID TEXT PRIMARY KEY, EVENT_NAMES TEXT NOT NULL)";
        try {
            database.execSQL(sqlStr);
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicEventMetaModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override
    public void onConfigReady(@NonNull ServiceConfig config) {
        // Deleting before updating means a topic both listed in names and present in events ends
        // up with its new row and cache entry.
        deleteMetas(config);
        updateMetas(config);
    }

    @Override
    @Nullable
    public TopicEventMeta getTopicEventMeta(String topicId) {
        // Null or empty ids return null without touching the cache or the database.
        if (TextUtils.isEmpty(topicId)) {
            return null;
        }
        TopicEventMeta meta = getCachedMeta(topicId);
        if (meta != null) {
            return meta;
        }
        Cursor cursor = null;
        String sqlStr = "SELECT * FROM TOPIC_EVENT_META WHERE TOPIC_ID = ?";
        try {
            cursor = getDatabaseHelper().getReadableDatabase().rawQuery(sqlStr, new String[]{topicId});
            // Only the first row is read; the primary key allows at most one.
            if (cursor.moveToNext()) {
                meta = readMeta(cursor);
            }
        } catch (SQLiteException e) {
            Assertions.reportAssertion(context, "TopicEventMetaModelImpl getTopicEventMeta err:" + e.getMessage() + "\nsqlStr = " + sqlStr);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The result is cached even when it is null because no row matched or the query failed.
        putCached(topicId, meta);
        return meta;
    }

}
