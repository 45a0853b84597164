/*
 * Reports internal errors. In a debuggable app an AssertionError is thrown at the caller; in other
 * builds the error goes to AutopilotLogger instead. reportBug adds the SDK-bug note to the message
 * and keeps the caller's text in front when it is not empty.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.vallara.autopilot.log.AutopilotLogger;

public class Assertions {
    public static String tag = "LibAutopilot";
    /**
     * Logger.setEnabled sets both flags together with its own logging switch.
     */
    public static boolean enableAssert;
    public static boolean enableReport;

    static String prefix = "";

    public static void reportAssertion(Context context, String message) {
        reportAssertion(context, message, null);
    }

    public static void reportAssertion(Context context, String message, Throwable cause) {
        // From Android 4.4 or above, it supports setting cause for AssertionError
        AssertionError ex;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ex = new AssertionError(message, cause);
        } else {
            ex = new AssertionError(message);
        }
        // isDebuggable caches its first answer, so even a null context still throws here if an
        // earlier call found the app debuggable.
        if (AppUtils.isDebuggable(context)) {
            throw ex;
        }
        AutopilotLogger.getInstance().reportError(ex);
    }

    public static void reportBug(Context context, String message) {
        reportAssertion(context, (!TextUtils.isEmpty(message) ? message + ", " : "")
                + "the AssertionError indicated a bug in Autopilot SDK. Please contract Autopilot Support Team to report the bug");
    }

    public static void reportBug(Context context, String message, Throwable cause) {
        reportAssertion(context, (! TextUtils.isEmpty(message) ? message + ", " : "")
                + "the AssertionError indicated a bug in Autopilot SDK. Please contract Autopilot Support Team to report the bug", cause);
    }
}
