package com.tormerio.commons.config;

/**
 * The name under which the Kotlin callers read {@link AppConfig}.
 */
public class HSConfig {

    public static boolean optBoolean(boolean defaultValue, String... path) {
        return AppConfig.getBoolean(defaultValue, path);
    }

    public static String optString(String defaultValue, String... path) {
        return AppConfig.getString(defaultValue, path);
    }
}
