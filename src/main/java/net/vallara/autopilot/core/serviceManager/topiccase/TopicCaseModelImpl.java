/*
 * Stores topic cases in one SQLite table per subclass, keyed by topic id, with an in-memory cache
 * from CacheableService in front. Reads check the cache first. On a cache miss they query the
 * table and cache every row they parse. Writes put cases into the cache and then run the SQL
 * inside a transaction. SQL errors are reported through Assertions and never thrown to callers.
 * Subclasses supply the table name, the default flag and how a row's resource status is worked
 * out. The database helper comes from DatabaseHelperManager, with this object serving as the
 * Migration.
 */
package net.vallara.autopilot.core.serviceManager.topiccase;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.CursorUtils;

public abstract class TopicCaseModelImpl extends TopicCaseModelBase implements Migration {

    /**
     * Builds a case from the cursor's current row. It returns null when VARIATIONS does not parse
     * to a JSON object (this is reported) or when the builder rejects the CASE_ID prefix. The row
     * id is not read, so cases loaded here have a null row id.
     */
    @Nullable
    private TopicCase readTopicCase(Cursor cursor)
    {
        String topicId = CursorUtils.getString(cursor, "TOPIC_ID");
        String variationStr = CursorUtils.getString(cursor, "VARIATIONS");

        JsonObject variationObj = JsonUtils.toJsonObject(variationStr);
        if (variationObj == null)
        {
            Assertions.reportAssertion(context, "TopicCaseModelImpl construct TopicCase from cursor variations is null, topicId = " + topicId + " variationsStr = " + variationStr);
            return null;
        }

        // The resource status is recomputed by the subclass for each row read, because the table
        // has no status column.
        return new TopicCaseBuilder(topicId, variationObj, isDefaultAllowed())
                .setCaseId(CursorUtils.getString(cursor, "CASE_ID"))
                .setCaseLan(CursorUtils.getString(cursor, "CASE_LAN"))
                .setCaseType(CursorUtils.getString(cursor, "CASE_TYPE"))
                .setResStatus(createTopicCase(topicId, variationObj))
                .build();
    }

    /**
     * The subclass computes the status from the topic id and parsed variations. It runs once for
     * every row that readTopicCase parses.
     */
    public abstract ResourceStatus createTopicCase(@NonNull String topicId, @NonNull JsonObject variation);


    /**
     * The selection is appended as raw SQL, so callers must escape any values in it. An empty
     * selection deletes every row in the table. Failures are reported, not thrown, and the
     * statement is closed either way.
     */
    private void deleteRows(SQLiteDatabase db, String selection)
    {
        StringBuilder sqlStr = new StringBuilder("DELETE FROM " + getTableName());

        if (!TextUtils.isEmpty(selection))
        {
            sqlStr.append(" WHERE ");
            sqlStr.append(selection);
        }

        String str = sqlStr.toString();
        SQLiteStatement sqLiteStatement = null;
        try
        {
            sqLiteStatement = db.compileStatement(str);
            sqLiteStatement.executeUpdateDelete();
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl deleteTopicCases err:" + e.getMessage() + "\nsqlStr = " + str);
        }
        finally
        {
            if (sqLiteStatement != null)
            {
                sqLiteStatement.close();
            }
        }
    }


    /**
     * TOPIC_ID is the primary key, so at most one row changes. If no row has that topic id,
     * nothing is written. The case's row id and status are not stored.
     */
    private void updateRow(SQLiteDatabase db, TopicCase topicCase)
    {
        if (topicCase == null)
        {
            return;
        }

        String str = "UPDATE OR REPLACE " + getTableName()
                + " SET CASE_ID = ?,"
                + " CASE_TYPE = ?,"
                + " CASE_LAN = ?,"
                + " VARIATIONS = ?"
                + " WHERE TOPIC_ID = ?";

        try
        {
            db.execSQL(str, new Object[]{topicCase.getCaseId(), topicCase.getCaseType(), topicCase.getCaseLan(), topicCase.getVariations().toString(), topicCase.getTopicId()});
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl updateTopicCaseDb err:" + e.getMessage() + "\nsqlStr = " + str);
        }
    }

    /**
     * sqlPrefix is "INSERT INTO " or "REPLACE INTO " and picks the conflict behaviour. A single
     * compiled statement is reused for every case inside one transaction. A failure on one row is
     * reported and skipped, and the remaining rows still commit. For example, a plain insert of
     * topics "a" and "b" where "a" already exists writes only "b".
     */
    private void insertRows(String sqlPrefix, List<TopicCase> topicCases)
    {

        if (CollectionUtils.isEmpty(topicCases))
        {
            return;
        }

        for (TopicCase topicCase : topicCases)
        {
            if (topicCase == null)
            {
                continue;
            }

            this.putCached(topicCase.getTopicId(), topicCase);
        }

        SQLiteStatement sqLiteStatement = null;
        SQLiteDatabase database = null;
        try
        {
            database = getDatabaseHelper().getWritableDatabase();
            // One transaction per batch, so the rows commit together rather than one at a time.
            database.beginTransactionNonExclusive();

            String sqlStr = sqlPrefix + getTableName() + "(TOPIC_ID, CASE_ID, CASE_TYPE, CASE_LAN, VARIATIONS) VALUES (?, ?, ?, ?, ?)";
            sqLiteStatement = database.compileStatement(sqlStr);
            for (TopicCase topicCase : topicCases)
            {
                if (topicCase == null)
                {
                    continue;
                }

                try
                {
                    sqLiteStatement.bindString(1, topicCase.getTopicId());
                    sqLiteStatement.bindString(2, topicCase.getCaseId());
                    sqLiteStatement.bindString(3, topicCase.getCaseType());
                    sqLiteStatement.bindString(4, topicCase.getCaseLan());
                    sqLiteStatement.bindString(5, topicCase.getVariations().toString());

                    sqLiteStatement.execute();
                    // Clears this row's values before the statement is reused for the next case.
                    sqLiteStatement.clearBindings();
                }
                catch (SQLiteException e)
                {
                    Assertions.reportAssertion(this.context, "TopicCaseModelImpl insertTopicCases err:" + e.getMessage() + "\ntopicId =" + topicCase.getTopicId() + "\nsqlStr = " + sqlStr);
                }
            }

            // Reached even when some rows failed in the inner catch, because those errors do not
            // leave the loop.
            database.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl insertTopicCases err:" + e.getMessage());
        }
        finally
        {
            if (sqLiteStatement != null)
            {
                sqLiteStatement.close();
            }

            // endTransaction commits when the transaction was marked successful and rolls back
            // otherwise. Its own exceptions are swallowed so cleanup never throws.
            if (database != null)
            {
                try
                {
                    database.endTransaction();
                }
                catch (Exception e)
                {

                }
            }
        }
    }

    /**
     * Every parsed row is cached under its topic id, and rows that fail to parse are left out. If
     * the query fails partway, the rows read so far are returned. The result is never null.
     */
    @NonNull
    private List<TopicCase> queryRows(SQLiteDatabase db, String selection)
    {
        List<TopicCase> topicCases = new ArrayList<>();
        StringBuilder sqlStr = new StringBuilder("SELECT * FROM " + getTableName());

        if (!TextUtils.isEmpty(selection))
        {
            sqlStr.append(" WHERE ");
            sqlStr.append(selection);
        }

        String str = sqlStr.toString();
        Cursor cursor = null;
        try
        {

            cursor = db.rawQuery(str, null);
            while (cursor.moveToNext())
            {

                TopicCase topicCase = readTopicCase(cursor);

                if (topicCase != null)
                {
                    putCached(topicCase.getTopicId(), topicCase);
                    topicCases.add(topicCase);
                }
            }
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl getTopicCases err:" + e.getMessage() + "\nsqlStr = " + str);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return topicCases;
    }

    /**
     * The cache stores plain objects, so the value is cast back. Only this class's write and read
     * paths put entries here, and they store TopicCase values.
     */
    private TopicCase getCachedTopicCase(String topicId)
    {
        return (TopicCase) getCached(topicId);
    }

    private SQLiteOpenHelper getDatabaseHelper()
    {
        DatabaseHelperManager manager = DatabaseHelperManager.getInstance();
        // The helper is looked up per context and topic, with this object passed as the Migration
        // that creates or upgrades the table.
        return manager.getHelper(this.context, this, this.getTopic());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // TOPIC_ID as primary key allows one case per topic per table. The other columns are NOT
        // NULL, which the builder's "" defaults satisfy.
        String str = "CREATE TABLE IF NOT EXISTS " + getTableName() +
                " ("
                + "TOPIC_ID TEXT PRIMARY KEY, "
                + "CASE_ID TEXT NOT NULL, "
                + "CASE_TYPE TEXT NOT NULL, "
                + "CASE_LAN TEXT NOT NULL, "
                + "VARIATIONS TEXT NOT NULL"
                + ")";

        try
        {
            sqLiteDatabase.execSQL(str);
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl onCreate err:" + e.getMessage() + "\nsqlStr = " + str);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
    {
        // Only upgrades from versions below 3 create the table. CREATE TABLE IF NOT EXISTS leaves
        // an existing table as it is, and upgrades from version 3 or later change nothing here.
        if (oldVersion < 3)
        {
            onCreate(sqLiteDatabase);
        }
    }

    public abstract boolean isDefaultAllowed();

    public abstract String getTableName();

    /**
     * A plain insert: a case whose topic id is already stored fails on the primary key and is
     * skipped, while the cache still receives the new case.
     */
    public void insert(List<TopicCase> topicCases)
    {
        insertRows("INSERT INTO ", topicCases);
    }

    public void insert(TopicCase topicCase)
    {
        insert(Collections.singletonList(topicCase));
    }

    /**
     * REPLACE removes any existing row with the same TOPIC_ID and writes the new one.
     */
    public void replace(List<TopicCase> topicCases)
    {
        insertRows("REPLACE INTO ", topicCases);
    }

    public void replace(TopicCase topicCase)
    {
        replace(Collections.singletonList(topicCase));
    }


    public void deleteTopicCase(String topicId)
    {
        deleteTopicCases(Collections.singletonList(topicId));
    }

    /**
     * Empty ids are skipped. Each other id is dropped from the cache, quoted with sqlEscapeString
     * and joined with commas, then the trailing comma is cut. For example, ["a", "", "b"] gives
     * TOPIC_ID IN('a','b').
     */
    public void deleteTopicCases(List<String> topicIds)
    {
        if (CollectionUtils.isEmpty(topicIds))
        {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String topicId : topicIds)
        {
            if (!TextUtils.isEmpty(topicId))
            {
                removeCached(topicId);
                stringBuilder.append(DatabaseUtils.sqlEscapeString(topicId));
                stringBuilder.append(",");
            }
        }

        if (stringBuilder.length() > 0)
        {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        String ids = stringBuilder.toString();

        SQLiteDatabase writeableDatabase = getDatabaseHelper().getWritableDatabase();
        String where = "TOPIC_ID IN(" + ids + ")";

        deleteRows(writeableDatabase, where);

    }

    /**
     * TOPIC_ID is unique, so the list holds at most one case. The result is null when the id is
     * empty, is neither cached nor stored, or its row cannot be parsed.
     */
    @Nullable
    public TopicCase getTopicCase(String topicId)
    {
        List<TopicCase> topicCases = getTopicCases(Collections.singletonList(topicId));

        if (!topicCases.isEmpty())
        {
            return topicCases.get(0);
        }

        return null;
    }

    /**
     * Caches each case and then updates its row inside one transaction. updateRow catches its own
     * SQL errors, so one failing row does not stop the others or the commit.
     */
    public void update(List<TopicCase> topicCases)
    {
        if (CollectionUtils.isEmpty(topicCases))
        {
            return;
        }

        for (TopicCase topicCase : topicCases)
        {
            if (topicCase == null)
            {
                continue;
            }
            this.putCached(topicCase.getTopicId(), topicCase);
        }

        SQLiteDatabase database = null;
        try
        {
            database = getDatabaseHelper().getWritableDatabase();
            database.beginTransactionNonExclusive();
            for (TopicCase topicCase : topicCases)
            {
                if (topicCase == null)
                {
                    continue;
                }
                updateRow(database, topicCase);
            }
            database.setTransactionSuccessful();
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl updateTopicCases err:" + e.getMessage());
        }
        finally
        {
            if (database != null)
            {
                try
                {
                    database.endTransaction();
                }
                catch (Exception ignored)
                {

                }
            }
        }
    }

    /**
     * Results follow the order of topicIds. Empty ids, ids with no stored row and rows that fail
     * to parse are left out, and a duplicated id appears once per occurrence. Each cache miss
     * costs one query.
     */
    @NonNull
    public List<TopicCase> getTopicCases(List<String> topicIds)
    {

        List<TopicCase> topicCases = new ArrayList<>();
        try
        {
            SQLiteDatabase database = null;
            for (String topicId : topicIds)
            {
                if (TextUtils.isEmpty(topicId))
                {
                    continue;
                }

                TopicCase cachedTopicCase = getCachedTopicCase(topicId);
                //优先从内存中读取
                if (cachedTopicCase != null)
                {
                    topicCases.add(cachedTopicCase);
                }
                else
                {
                    //内存不存在则查询数据库，并将结果缓存进内存
                    if (database == null)
                    {
                        database = getDatabaseHelper().getReadableDatabase();
                    }

                    // sqlEscapeString quotes the id, so quotes inside it stay part of the value
                    // instead of ending the SQL string.
                    List<TopicCase> temp = queryRows(getDatabaseHelper().getReadableDatabase(), "TOPIC_ID = " + DatabaseUtils.sqlEscapeString(topicId));
                    topicCases.addAll(temp);
                }
            }
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl getTopicCases err:" + e.getMessage());
        }

        return topicCases;
    }

    /**
     * An empty selection reads the whole table and does not consult the cache. Every parsed row is
     * written into the cache, overwriting any cached case for the same topic.
     */
    @NonNull
    public List<TopicCase> getAllTopicCases()
    {
        List<TopicCase> topicCases = new ArrayList<>();
        try
        {
            getDatabaseHelper().getReadableDatabase();

            topicCases = queryRows(getDatabaseHelper().getReadableDatabase(), "");
        }
        catch (SQLiteException e)
        {
            Assertions.reportAssertion(this.context, "TopicCaseModelImpl getTopicCases err:" + e.getMessage());
        }

        return topicCases;
    }
}
