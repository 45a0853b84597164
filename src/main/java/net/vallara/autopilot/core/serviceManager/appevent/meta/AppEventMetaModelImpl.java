/*
 * Keeps app event metadata in one SQLite table and an in-memory cache, and refills both whenever a
 * configuration arrives. onConfigReady replaces the cache and then the whole table with the config
 * bindings. getAppEventMeta answers from the cache first, falls back to a query by name, and
 * caches what it finds. Related topics are stored as a JSON object string holding one array,
 * written by toJsonTopics and read back by fromJsonTopics. Events flagged as another app's are
 * cached like the rest but reported to callers as null.
 */
package net.vallara.autopilot.core.serviceManager.appevent.meta;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;
import net.vallara.autopilot.utils.ErrorReporter;
import net.vallara.autopilot.utils.Logger;

public final class AppEventMetaModelImpl extends AppEventMetaModel implements Migration, ConfigCallback
{
    private static final String TABLE_META = "APP_EVENT_META";
    private static final String KEY_NAME = "APP_EVENT_NAME";
    private static final String KEY_TOPIC = "RELATED_TOPICS";
    /**
     * KEY_TOPIC is the column name, while KEY_TOPICS is only the key inside the stored JSON
     * object, not a column.
     */
    private static final String KEY_TOPICS = "KEY_TOPICS";
    private static final String KEY_IS_OTHER_APP_EVENT = "IS_OTHER_APP_EVENT";

    /**
     * Wraps the list under one key, so ["a", "b"] becomes {"KEY_TOPICS":["a","b"]} and an empty
     * list gives an empty array.
     */
    private JsonObject toJsonTopics(List<String> topics)
    {
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        for (String topic : topics)
        {
            jsonArray.add(topic);
        }
        jsonObject.add(KEY_TOPICS, jsonArray);
        return jsonObject;
    }

    /**
     * Reverses toJsonTopics. When JsonUtils.getJsonArray finds no array, the result is an empty
     * list rather than null.
     */
    private List<String> fromJsonTopics(JsonObject jsonObject)
    {
        List<String> topics = new ArrayList<>();
        JsonArray jsonTopicsArray = JsonUtils.getJsonArray(jsonObject, KEY_TOPICS);
        if (jsonTopicsArray != null)
        {
            for (JsonElement jsonElement : jsonTopicsArray)
            {
                topics.add(JsonUtils.getAsString(jsonElement));
            }
        }
        return topics;
    }

    /**
     * Builds one meta from the cursor's current row. Any non-zero flag value counts as another
     * app's event, so a stored 0 maps to false and 1 maps to true.
     */
    private AppEventMeta readAppEventMeta(Cursor cursor)
    {
        return new AppEventMeta(
                CursorUtils.getString(cursor, KEY_NAME),
                fromJsonTopics(JsonUtils.parseJsonObject(CursorUtils.getString(cursor, KEY_TOPIC))
                ),
                CursorUtils.getInt(cursor, KEY_IS_OTHER_APP_EVENT) != 0
        );
    }

    /**
     * Hides another app's event by returning null, so callers treat it the same way as an unknown
     * name.
     */
    private AppEventMeta excludeOtherAppEvent(AppEventMeta meta)
    {
        return meta.isOtherAppEvent() ? null : meta;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // The event name is the primary key, so each name has at most one row. Topics are
        // required, and the flag defaults to 0.
        String sqlStr = "CREATE TABLE IF NOT EXISTS " + TABLE_META + " ("
                + KEY_NAME + " TEXT PRIMARY KEY, "
                + KEY_TOPIC + " TEXT NOT NULL, "
                + KEY_IS_OTHER_APP_EVENT + " INTEGER DEFAULT 0)";

        try
        {
            db.execSQL(sqlStr);
        } catch (SQLiteException sqliteException)
        {
            ErrorReporter.report(context, "AppEventMetaModelImpl onCreate err:" + sqliteException.getMessage()
                    + "\nsqlStr = " + sqlStr);
        }
    }

    /**
     * The table is left unchanged across version upgrades.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    @Override
    public void onConfigReady(ServiceConfig config)
    {
        List<AppEventMeta> metas = config.getBindings();
        // An empty binding list, as judged by CollectionUtils.isEmpty, returns early and leaves
        // the previous cache and table contents in place.
        if (CollectionUtils.isEmpty(metas))
        {
            return;
        }

        // The cache is rebuilt before the database write, so it already holds the new bindings
        // even if the write below fails.
        clearCache();
        for (AppEventMeta meta : metas)
        {
            putCached(meta.getEventName(), meta);
        }

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try
        {
            SQLiteOpenHelper databaseHelper = getDatabaseHelper();
            db = databaseHelper.getWritableDatabase();
            // The delete and every insert share one transaction. If an SQLiteException escapes
            // before setTransactionSuccessful, endTransaction rolls it back and the old rows
            // remain.
            db.beginTransactionNonExclusive();

            db.execSQL("DELETE FROM " + TABLE_META);
            final String sqlStr = "INSERT INTO " + TABLE_META
                    + "(" + KEY_NAME + ", " + KEY_TOPIC + ", " + KEY_IS_OTHER_APP_EVENT + ") "
                    + "VALUES (?, ?, ?)";
            statement = db.compileStatement(sqlStr);
            for (AppEventMeta meta : metas)
            {
                // A failing row is logged and skipped without aborting the loop. For example, a
                // second meta with the same name breaks the primary key, so the table keeps the
                // first row of that name while the other rows still commit.
                try
                {
                    statement.bindString(1, meta.getEventName());
                    statement.bindString(2, toJsonTopics(meta.getRelatedTopics()).toString());
                    statement.bindLong(3, meta.isOtherAppEvent() ? 1 : 0);
                    statement.executeInsert();
                    statement.clearBindings();
                } catch (SQLiteException ex)
                {
                    Logger.error(AppEventMetaModelImpl.class.getSimpleName(), "onConfigUpdate err:" + ex.getMessage()
                            + "\neventName =" + meta.getEventName()
                            + "\nsqlStr = " + sqlStr);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException sqliteException)
        {
            ErrorReporter.report(context, "AppEventMetaModelImpl onConfigUpdate err:" + sqliteException.getMessage());
        } finally
        {
            // The statement is closed before the transaction ends. endTransaction commits only if
            // setTransactionSuccessful was reached, and any error it throws is ignored.
            if (statement != null) statement.close();
            if (db != null)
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

    /**
     * The helper is fetched from the shared manager on every call, keyed by this Migration and the
     * service's topic.
     */
    private SQLiteOpenHelper getDatabaseHelper()
    {
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    /**
     * In this class putCached only ever receives AppEventMeta values, which is what this cast
     * relies on.
     */
    private AppEventMeta getCachedMeta(String eventName)
    {
        return (AppEventMeta) getCached(eventName);
    }

    /**
     * 获取事件的meta信息
     *
     * @param eventName 事件名
     * @return meta信息，如果不存在则返回null
     */
    @Nullable
    @Override
    public AppEventMeta getAppEventMeta(String eventName)
    {
        // A null or empty name returns null without touching the cache or the database.
        if (TextUtils.isEmpty(eventName))
        {
            return null;
        }

        // A cache hit skips SQL entirely. Another app's events are found here too and are still
        // filtered to null.
        AppEventMeta cachedMeta = getCachedMeta(eventName);
        if (cachedMeta != null)
        {
            return excludeOtherAppEvent(cachedMeta);
        }

        Cursor cursor = null;
        AppEventMeta meta = null;

        String sqlStr = "SELECT * FROM " + TABLE_META + " WHERE " + KEY_NAME + " = ?";
        try
        {
            SQLiteDatabase lSQLiteDatabase = getDatabaseHelper().getReadableDatabase();
            cursor = lSQLiteDatabase.rawQuery(sqlStr, new String[]{eventName});

            // Because the name is the primary key, at most one row can match.
            if (cursor.moveToNext())
            {
                meta = readAppEventMeta(cursor);
            }
        } catch (SQLiteException sqliteException)
        {
            ErrorReporter.report(context, "AppEventMetaModelImpl getAppEventMeta err:" + sqliteException.getMessage()
                    + "\nsqlStr = " + sqlStr);
        } finally
        {
            if (cursor != null) cursor.close();
        }

        // Misses, including failed queries, are reported and not cached, so every later lookup of
        // the same name queries the table again.
        if (meta == null)
        {
            ErrorReporter.report(context, "logAppEvent error: app event '" + eventName + "' is not found.");
            return null;
        }

        // The unfiltered meta is cached, including another app's events, and the filter is applied
        // only to the returned value.
        putCached(eventName, meta);
        return excludeOtherAppEvent(meta);
    }
}
