/*
 * A content provider whose only working entry point is call(). call() takes the activity start and
 * stop reports sent by ActivityTracker and passes the unique activity name to the
 * DefaultSessionController singleton. Its query, insert, update, delete and getType methods store
 * nothing and return null or 0. getAuthorityUri builds and caches the URI that callers use to
 * reach it.
 */
package net.vallara.autopilot.session;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.utils.Logger;

/**
 * Provide interface for session operations
 */
public class SessionProvider extends ContentProvider {

    /**
     * Cached after the first successful build and reused for every later context.
     */
    private static Uri s_authority;

    @NonNull
    public static Uri getAuthorityUri(Context context) {
        if (s_authority != null) {
            return s_authority;
        }
        if (context == null) {
            // Uri.EMPTY is returned without being cached, so a later call with a context can still
            // build the real URI.
            return Uri.EMPTY;
        }
        String authority = "content://" + context.getPackageName() + ".net.vallara.autopilot.session.SessionProvider";
        s_authority = Uri.parse(authority);
        return s_authority;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int update(@NonNull Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }

    @Override
    public Cursor query(@NonNull Uri arg0, String[] arg1, String arg2, String[] arg3, String arg4) {
        return null;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri arg0) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri arg0, ContentValues arg1) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {

        Context context = getContext();
        // getContext() is null until the provider is attached, and then no report is handled.
        if (null == context) {
            return null;
        }

        DefaultSessionController defaultSessionController = DefaultSessionController.getInstance(getContext());
        // Missing extras return null rather than the empty result bundle.
        if (null == defaultSessionController || null == extras) {
            return null;
        }

        Logger.debug("SessionProvider", "call()  method = " + method + " extras = " + extras);

        Bundle result = new Bundle();

        switch (method) {
            case "CALL_SESSION_ON_ACTIVITY_START":
                if (extras.containsKey("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME")) {
                    // The controller only posts the work to its own thread, so call() returns
                    // before the active set changes.
                    defaultSessionController.onActivityStart(extras.getString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME"));
                }
                break;
            case "CALL_SESSION_ON_ACTIVITY_STOP":
                if (extras.containsKey("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME")) {
                    defaultSessionController.onActivityStop(extras.getString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME"));
                }
                break;
            // Unknown methods, and known ones sent without the name extra, return the empty
            // bundle.
            default:
        }
        return result;
    }
}
