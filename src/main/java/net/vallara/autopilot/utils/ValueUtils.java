/*
 * Converts loosely typed values, passing Boolean and Double through and otherwise parsing their
 * toString() form.
 */
package net.vallara.autopilot.utils;

import androidx.annotation.NonNull;

public class ValueUtils {
    public static boolean toBoolean(@NonNull Object object) {
        if (object instanceof Boolean) {
            return (boolean) object;
        }

        // Only "true" in any letter case gives true; other text gives false.
        return Boolean.parseBoolean(object.toString().trim());
    }

    public static String toText(@NonNull Object object) {
        return object.toString();
    }

    public static double toDouble(@NonNull Object object) {
        if (object instanceof Double) {
            return (Double) object;
        }
        return Double.parseDouble(object.toString());
    }
}
