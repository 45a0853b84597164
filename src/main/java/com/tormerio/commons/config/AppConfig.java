package com.tormerio.commons.config;

import android.content.Context;

import net.vallara.common.utils.MapLoader;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's config: the map read from the config file in the assets (named by
 * HSApplication.a()), read by key path, each getter giving its default when the path is missing
 * or holds another type.
 */
public class AppConfig {

    private static volatile Map<String, Object> config = Collections.emptyMap();

    /**
     * Reads the config file from the assets; a missing or unreadable file gives an empty config.
     */
    public static void load(Context context, String fileName) {
        Map<String, Object> loaded = MapLoader.loadFromAsset(context.getAssets(), fileName);
        config = loaded == null ? Collections.<String, Object>emptyMap() : loaded;
    }

    /**
     * The value at the path, or null. An empty path names no value.
     */
    public static Object get(String... path) {
        if (path == null || path.length == 0) {
            return null;
        }
        Object value = config;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    public static String getString(String defaultValue, String... path) {
        Object value = get(path);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getBoolean(boolean defaultValue, String... path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) {
                return true;
            }
            if ("false".equalsIgnoreCase((String) value)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static int getInt(int defaultValue, String... path) {
        Object value = get(path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static List<?> getList(String... path) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : null;
    }
}
