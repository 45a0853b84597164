package com.tormerio.commons.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The values a notification carries, by key.
 */
public class DataBundle {

    private final Map<String, Object> values;

    public DataBundle() {
        values = new HashMap<>();
    }

    /**
     * A bundle over the same values as another.
     */
    protected DataBundle(DataBundle source) {
        values = source.values;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}
