package net.vallara.ads.common.device;

import java.util.Map;

/**
 * Reads values from a nested config map by key path: each key of the path names an entry of the
 * map found by the keys before it. A missing path, a null map or a value of another type gives
 * the default.
 */
public class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * The value at the path, or null.
     */
    private static Object get(Map<String, ?> map, String... path) {
        if (map == null || path == null || path.length == 0) {
            return null;
        }
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    /**
     * The map at the path, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getSection(Map<String, ?> map, String... path) {
        Object value = get(map, path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * A number or boolean at the path is given as its text.
     */
    public static String getString(Map<String, ?> map, String defaultValue, String... path) {
        Object value = get(map, path);
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return defaultValue;
    }

    /**
     * Accepts a boolean, or the text "true" / "false" in any case.
     */
    public static boolean getBoolean(Map<String, ?> map, boolean defaultValue, String... path) {
        Object value = get(map, path);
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

    /**
     * Accepts a number (its int value) or a text holding an integer.
     */
    public static int optInteger(Map<String, ?> map, int defaultValue, String... path) {
        Object value = get(map, path);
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
}
