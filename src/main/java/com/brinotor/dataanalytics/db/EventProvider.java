/*
 * Exposes the Events table through a content URI so that EventDbHandler can reach it with
 * AsyncQueryHandler. Matched query, insert and delete calls are forwarded to the shared
 * EventDbHelper. Any other URI gets null or 0 without touching the database. onCreate also starts
 * the analytics module, by setting up the id manager, the module initializer and a report trigger.
 */
package com.brinotor.dataanalytics.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinotor.dataanalytics.init.ModuleInitializer;
import com.brinotor.dataanalytics.report.ReportConsole;
import com.brinotor.dataanalytics.uuid.IdManager;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

/**
 * Content provider over the single Events table. The authority is the host app's package name
 * followed by ".com.brinotor.dataanalytics", so each app that embeds this gets its own
 * authority.
 */
public class EventProvider extends ContentProvider {

    private static UriMatcher matcher;
    private static boolean initialized;

    static {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        initialized = false;
        // for all events
        matcher.addURI(HSApplication.getContext().getPackageName() + ".com.brinotor.dataanalytics", EventDbHelper.TABLE_NAME_EVENTS, 0);
    }

    public static Uri getContentUri() {
        return Uri.parse("content://" + HSApplication.getContext().getPackageName() + ".com.brinotor.dataanalytics/" + EventDbHelper.TABLE_NAME_EVENTS);
    }

    private void initialize() {

        // The static flag stops a second provider instance in the same process from starting the
        // modules again.
        if (initialized) {
            Log.d("DA_EventProvider", "Already initialized");
            return;
        }

        Log.d("DA_EventProvider", "Let's initialize");

        // init must run before IdManager.getId is called. Without it, getId falls back to a random
        // id.
        IdManager.init();
        new ModuleInitializer().start();
        new ReportConsole().triggerReport();

        initialized = true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.debug("DA_EventProvider", "delete");
        if (matcher.match(uri) == 0) {
            return EventDbHelper.getInstance().deleteEvents(selection, selectionArgs);
        }
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Logger.debug("DA_EventProvider", "insert");
        if (matcher.match(uri) == 0) {
            // Returns null even after a successful insert, so callers get no row URI.
            EventDbHelper.getInstance().insertEvent(values);
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        Logger.debug("DA_EventProvider", "onCreate");

        initialize();

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Logger.debug("DA_EventProvider", "query");
        if (matcher.match(uri) == 0) {
            return EventDbHelper.getInstance().queryAllEvents(projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        Logger.debug("DA_EventProvider", "update");
        // Updates are not applied; the table is written only by insert and delete.
        return 0;
    }
}
