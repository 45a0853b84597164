package com.selvivo.util;

/**
 * A named preferences file, read and written through {@link PrefsHelper}.
 */
public class Preferences {

    protected final PrefsHelper helper;

    protected Preferences(PrefsHelper helper) {
        this.helper = helper;
    }

    public static Preferences get(String name) {
        return new Preferences(PrefsHelper.getInstance(name));
    }

    public int getInt(String key, int defaultValue) {
        return helper.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return helper.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return helper.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        helper.putInt(key, value);
    }

    public void putLong(String key, long value) {
        helper.putLong(key, value);
    }

    public void putString(String key, String value) {
        helper.putString(key, value);
    }

    /**
     * Adds one to the int at the key and returns it.
     */
    public int incrementInt(String key) {
        return helper.incrementInt(key);
    }

    public void remove(String key) {
        helper.remove(key);
    }
}
