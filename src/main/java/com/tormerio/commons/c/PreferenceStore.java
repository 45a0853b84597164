package com.tormerio.commons.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.HSApplication;

/**
 * A preferences file: the plain getters and setters read and write as usual, the InterProcess
 * ones reach the file from any process (read afresh, written synchronously). getString and
 * putString are inter-process too, so the plain String pair is getPlainString / putPlainString.
 */
public class PreferenceStore {

    private final Context context;
    private final String name;
    private final SharedPreferences preferences;

    private PreferenceStore(Context context, String name) {
        this.context = context;
        this.name = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The app's default preferences file.
     */
    public static PreferenceStore getDefault() {
        return create(HSApplication.getContext(), HSApplication.getPreferencePrefix() + "_preferences");
    }

    public static PreferenceStore create(Context context, String name) {
        return new PreferenceStore(
                context.getApplicationContext() == null ? context : context.getApplicationContext(), name);
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences interProcess() {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String getPlainString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntInterProcess(String key, int defaultValue) {
        return interProcess().getInt(key, defaultValue);
    }

    public long getLongInterProcess(String key, long defaultValue) {
        return interProcess().getLong(key, defaultValue);
    }

    public String getStringInterProcess(String key, String defaultValue) {
        return interProcess().getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putPlainString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putIntInterProcess(String key, int value) {
        interProcess().edit().putInt(key, value).commit();
    }

    public void putLongInterProcess(String key, long value) {
        interProcess().edit().putLong(key, value).commit();
    }

    public void putStringInterProcess(String key, String value) {
        interProcess().edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return getStringInterProcess(key, defaultValue);
    }

    public void putString(String key, String value) {
        putStringInterProcess(key, value);
    }
}
