/*
 * Writes messages to the Android log at a chosen priority, under a given tag or a shared default
 * tag, but only when logging is enabled. The short-named methods and the log methods forward to
 * the debug and error methods, and each path ends in print. print checks isEnabled before it
 * writes. While logState is NOT_SET, the enabled state follows whether the app is built
 * debuggable.
 */
package net.vallara.common.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tormerio.app.framework.HSApplication;

public class Logger {
    /**
     * Marks that debuggable holds a real answer, so the application info is read only once.
     */
    private static boolean debugChecked;
    private static boolean debuggable;

    private enum LogState {
        NOT_SET, ENABLED, DISABLED
    }

    private static LogState logState = LogState.NOT_SET;

    private static void print(int priority, String tag, String message) {
        // Every public logging method reaches this check, so a disabled state silences all of
        // them.
        if (!isEnabled()) {
            return;
        }
        Log.println(priority, tag, message);
    }

    public static void debug(String tag, String message) {
        print(Log.DEBUG, tag, message);
    }

    public static void verbose(String tag, String message) {
        print(Log.VERBOSE, tag, message);
    }

    public static void debug(String message) {
        print(Log.DEBUG, "DefaultTag", message);
    }
    
    public static void info(String message) {
        print(Log.INFO, "DefaultTag", message);
    }   

    public static void warn(String message) {
        print(Log.WARN, "DefaultTag", message);
    }

    public static void error(String message) {
      print(Log.ERROR, "DefaultTag", message);
    }

    public static void info(String tag, String message) {
        print(Log.INFO, tag, message);
    }    

    public static void warn(String tag, String message) {
        print(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        print(Log.ERROR, tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void log(String message) {
        debug(message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static boolean isEnabled() {
        if (logState == LogState.NOT_SET) {
            return isDebuggable();
        } else {
            return logState == LogState.ENABLED;
        }
    }

    public static boolean isDebuggable() {
        if (debugChecked) {
            return debuggable;
        }
        // With no application context yet, false is returned without caching, so a later call
        // checks again once a context exists.
        if (HSApplication.getContext() == null) {
            return false;
        }
        int appFlags = HSApplication.getContext().getApplicationInfo().flags;
        // The app's debuggable flag decides; the answer is cached for every later call.
        debuggable = (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debugChecked = true;
        return debuggable;
    }
}
