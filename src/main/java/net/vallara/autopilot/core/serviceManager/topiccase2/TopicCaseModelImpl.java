/*
 * Stores topic cases in a TOPIC_CASE SQLite table opened through the shared DatabaseHelperManager
 * for this service's topic. Reads scan the whole table and build each row into a TopicCase with
 * TopicCaseBuilder. Rows whose VARIATIONS text does not parse as a JSON object are dropped.
 * Clearing deletes every row. SQLite errors inside the query and the delete are reported through
 * Assertions and give an empty or partial result instead of an exception.
 */
package net.vallara.autopilot.core.serviceManager.topiccase2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.database.DatabaseHelperManager;
import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseBuilder;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CursorUtils;

/**
 * {@link TopicCaseModel}的SQLite实现
 */
public final class TopicCaseModelImpl extends TopicCaseModel implements Migration {

    @Nullable
    private TopicCase readTopicCase(Cursor cursor) {
        String topicId = CursorUtils.getString(cursor, "TOPIC_ID");
        String variationsJsonStr = CursorUtils.getString(cursor, "VARIATIONS");

        JsonObject variations = JsonUtils.toJsonObject(variationsJsonStr);
        if (variations == null) {
            String reason = "TopicCaseModelImpl construct TopicCase from cursor variations is null, topicId = " + topicId + " variationsStr = " + variationsJsonStr;
            Assertions.reportAssertion(context, reason);
            return null;
        }

        // Only exactly 1 means default here, whereas CURRENT_CASE treats any nonzero value as
        // true.
        boolean isDefault = CursorUtils.getInt(cursor, "IS_DEFAULT") == 1;

        // The stored integer code is mapped back to a ResourceStatus through fromCode.
        ResourceStatus resStatus = ResourceStatus.fromCode(CursorUtils.getInt(cursor, "RES_STATUS"));
        return new TopicCaseBuilder(topicId, variations, isDefault)
                .setRowId(CursorUtils.getInt(cursor, "ROW_ID"))
                .setCaseId(CursorUtils.getString(cursor, "CASE_ID"))
                .setCaseLan(CursorUtils.getString(cursor, "CASE_LAN"))
                .setCaseType(CursorUtils.getString(cursor, "CASE_TYPE"))
                .setResStatus(resStatus)
                .build();
    }

    private void deleteTopicCases(SQLiteDatabase database) {
        // Without a WHERE clause this removes every row; the caller supplies the writable
        // database.
        String sqlStr = "DELETE FROM TOPIC_CASE";
        SQLiteStatement deleteStatement = null;
        try {
            deleteStatement = database.compileStatement(sqlStr);
            deleteStatement.executeUpdateDelete();
        } catch (SQLiteException e) {
            String reason = "TopicCaseModelImpl deleteTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr;
            Assertions.reportAssertion(context, reason);
        } finally {
            if (deleteStatement != null) {
                deleteStatement.close();
            }
        }
    }

    /**
     * Rows that readTopicCase rejects are skipped, and a SQLiteException mid-scan returns the rows
     * collected so far.
     */
    private List<TopicCase> queryTopicCases(SQLiteDatabase database) {
        String sqlStr = "SELECT * FROM TOPIC_CASE";
        Cursor cursor = null;
        List<TopicCase> topicCases = new ArrayList<>();
        try {
            cursor = database.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                TopicCase topicCase = readTopicCase(cursor);
                if (topicCase != null) {
                    topicCases.add(topicCase);
                }
            }
        } catch (SQLiteException e) {
            String reason = "TopicCaseModelImpl getTopicCases err:" + e.getMessage() + "\nsqlStr = " + sqlStr;
            Assertions.reportAssertion(context, reason);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topicCases;
    }


    private SQLiteOpenHelper getDatabaseHelper() {
        return DatabaseHelperManager.getInstance().getHelper(context, this, getTopic());
    }

    @Override
    public void onCreate(final SQLiteDatabase database) {
        String sqlStr = "";
        try {
            // The UNIQUE constraint allows at most one row per combination of topic, default flag
            // and availability, for example one default and one non-default row per topic and
            // availability value.
            sqlStr = "CREATE TABLE IF NOT EXISTS TOPIC_CASE (ROW_ID INTEGER PRIMARY KEY AUTOINCREMENT, TOPIC_ID TEXT NOT NULL, CASE_ID TEXT NOT NULL, IS_DEFAULT INTEGER NOT NULL, CASE_TYPE TEXT NOT NULL, CASE_LAN TEXT NOT NULL, VARIATIONS TEXT NOT NULL, RES_STATUS INTEGER NOT NULL, IS_RULE INTEGER NOT NULL, IS_AVAILABLE INTEGER NOT NULL,UNIQUE(TOPIC_ID, IS_DEFAULT, IS_AVAILABLE))";
            database.execSQL(sqlStr);
        } catch (SQLiteException exception) {
            String reason = "TopicCaseModelImpl onCreate err:" + exception.getMessage() + "\nsqlStr = " + sqlStr;
            Assertions.reportAssertion(context, reason);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int currentVersion, int newVersion) {
        
    }

    @NonNull
    @Override
    public List<TopicCase> getTopicCases() {
        // Starts as an immutable empty list, which is returned as is if opening the database
        // throws.
        List<TopicCase> topicCases = Collections.emptyList();
        try {
            getDatabaseHelper().getReadableDatabase();
            topicCases = queryTopicCases(getDatabaseHelper().getReadableDatabase());
        } catch (SQLiteException e) {
            String reason = "TopicCaseModelImpl getTopicCases err:" + e.getMessage();
            Assertions.reportAssertion(context, reason, e);
        }
        return topicCases;
    }

    @Override
    public void clearTopicCases() {
        // Opens the writable database; errors in the delete itself are reported, not thrown.
        deleteTopicCases(getDatabaseHelper().getWritableDatabase());
    }
}
