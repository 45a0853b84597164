package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.call.ServiceRegistry;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.utils.Logger;

/**
 * The SDK's side of every call: "CALL_INITIALIZE" sets up the services, and each other method
 * runs the action that ServiceRegistry holds under its name.
 */
public class AutopilotProvider extends ContentProvider {

    /**
     * Cached after the first non-null context, as in SessionProvider.
     */
    private static Uri s_authority;

    private static volatile boolean appUpgrade;

    private final ServiceHub serviceHub = new ServiceHub();
    private boolean initialized;

    @NonNull
    public static Uri getAuthorityUri(Context context) {
        if (s_authority != null) {
            return s_authority;
        }
        if (context == null) {
            return Uri.EMPTY;
        }
        // Prefixed with the package name so each app gets its own authority.
        String authority = "content://" + context.getPackageName() + ".net.vallara.autopilot.core.AutopilotProvider";
        s_authority = Uri.parse(authority);
        return s_authority;
    }

    @NonNull
    public static Uri getAuthority(Context context) {
        return getAuthorityUri(context);
    }

    /**
     * True when the installed app was updated since it was first installed.
     */
    public static boolean isAppUpgrade() {
        return appUpgrade;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appUpgrade = info.firstInstallTime != info.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                appUpgrade = false;
            }
        }
        return true;
    }

    /**
     * The services are set up on the first call, whichever method it carries.
     */
    private synchronized ServiceHub getServiceHub() {
        if (!initialized) {
            serviceHub.init(getContext().getApplicationContext());
            initialized = true;
        }
        return serviceHub;
    }

    /**
     * Returns null without a context, otherwise a Bundle: the action's result, or an empty one
     * for actions without a result, asynchronous actions and unknown methods.
     */
    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable final Bundle extras) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }
        Logger.debug("AutopilotProvider", "call()  method = " + method + " extras = " + extras);

        ServiceHub hub = getServiceHub();
        if ("CALL_INITIALIZE".equals(method)) {
            return new Bundle();
        }

        final ServiceAction action = ServiceRegistry.invoke(context.getApplicationContext(), hub, method);
        if (action == null) {
            return new Bundle();
        }

        Bundle result = null;
        if (action.isSynchronous()) {
            result = action.handle(extras);
        } else {
            TaskRunner.execute(new Runnable() {
                @Override
                public void run() {
                    action.handle(extras);
                }
            });
        }
        return result != null ? result : new Bundle();
    }

    /**
     * The data methods do nothing; this provider is used only through call().
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
