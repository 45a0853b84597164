package com.selvivo.util;

/**
 * A named preferences file, read and written through {@link PrefsHelper} under the short member
 * names the callers use.
 */
public class Preferences {

    protected final PrefsHelper helper;

    protected Preferences(PrefsHelper helper) {
        this.helper = helper;
    }

    public static Preferences get(String name) {
        return new Preferences(PrefsHelper.getInstance(name));
    }

    public int a(String key, int defaultValue) {
        return helper.getInt(key, defaultValue);
    }

    public long a(String key, long defaultValue) {
        return helper.getLong(key, defaultValue);
    }

    public String a(String key, String defaultValue) {
        return helper.getString(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return helper.getString(key, defaultValue);
    }

    public void b(String key, int value) {
        helper.putInt(key, value);
    }

    public void b(String key, long value) {
        helper.putLong(key, value);
    }

    public void b(String key, String value) {
        helper.putString(key, value);
    }

    /**
     * Adds one to the int at the key and returns it.
     */
    public int b(String key) {
        return helper.incrementInt(key);
    }

    public void c(String key) {
        helper.remove(key);
    }
}
