package com.tormerio.commons.config;

/**
 * The name under which callers read ints of {@link AppConfig}.
 */
public class ConfigReader {

    public static int getInt(int defaultValue, String... path) {
        return AppConfig.getInt(defaultValue, path);
    }
}
