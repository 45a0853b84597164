package net.vallara.autopilot.utils;

import android.content.Context;

import net.vallara.autopilot.log.AutopilotLogger;

/**
 * Reports errors that the SDK recovers from (failed database statements and the like): they are
 * logged and passed to AutopilotLogger's listener, never thrown.
 */
public class ErrorReporter {
    private static final String TAG = "AutopilotError";

    public static void report(Context context, String message) {
        Logger.error(TAG, message);
        AutopilotLogger.getInstance().reportError(new RuntimeException(message));
    }
}
