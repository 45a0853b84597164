package net.vallara.autopilot.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the SDK's classes that have no context of their own. Autopilot
 * sets it once in init.
 */
public class AppContext {
    /**
     * Only the application context is stored, so no Activity is held.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Context context;

    public static void setContext(Context context) {
        AppContext.context = context != null ? context.getApplicationContext() : null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The application, or null before setContext.
     */
    public static Application getApplication() {
        return context instanceof Application ? (Application) context : null;
    }
}
