package com.tormerio.commons.config;

/**
 * The short name under which callers read {@link AppConfig}.
 */
public class a_2 {

    public static String a(String defaultValue, String[] path) {
        return AppConfig.getString(defaultValue, path);
    }

    public static String a(String[] path) {
        return AppConfig.getString(null, path);
    }

    public static boolean a(boolean defaultValue, String[] path) {
        return AppConfig.getBoolean(defaultValue, path);
    }

    public static int a(int defaultValue, String[] path) {
        return AppConfig.getInt(defaultValue, path);
    }
}
