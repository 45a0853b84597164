/*
 * Wraps android.util.Log behind one switch: every call is dropped until setEnabled(true) is
 * called, and that call also sets the Assertions flags.
 */
package net.vallara.autopilot.utils;

import android.util.Log;

public class Logger {
    /**
     * volatile, so a change made on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean enabled;

    private static void println(int priority, String tag, String msg) {
        if (enabled) {
            Log.println(priority, tag, msg);
        }
    }

    public static void debug(String msg) {
        println(Log.DEBUG, null, msg);
    }

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    /**
     * Turning logging on also sets Assertions.enableAssert and enableReport to true; turning it
     * off clears all three flags.
     */
    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
        Assertions.enableAssert = enabled;
        Assertions.enableReport = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }
}
