package com.tormerio.commons.c;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.app.framework.HSApplication;

/**
 * A preferences file: the a-getters and c-setters read and write as usual, the b-getters and
 * d-setters reach the file from any process (read afresh, written synchronously).
 */
public class h {

    private final Context context;
    private final String name;
    private final SharedPreferences preferences;

    private h(Context context, String name) {
        this.context = context;
        this.name = name;
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The app's default preferences file.
     */
    public static h a() {
        return a(HSApplication.b(), HSApplication.getPreferencePrefix() + "_preferences");
    }

    public static h a(Context context, String name) {
        return new h(context.getApplicationContext() == null ? context : context.getApplicationContext(), name);
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences interProcess() {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public int a(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long a(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public String a(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean a(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void a(String key) {
        preferences.edit().remove(key).apply();
    }

    public void b(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void b(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int b(String key, int defaultValue) {
        return interProcess().getInt(key, defaultValue);
    }

    public long b(String key, long defaultValue) {
        return interProcess().getLong(key, defaultValue);
    }

    public String b(String key, String defaultValue) {
        return interProcess().getString(key, defaultValue);
    }

    public void c(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void c(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void c(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void d(String key, int value) {
        interProcess().edit().putInt(key, value).commit();
    }

    public void d(String key, long value) {
        interProcess().edit().putLong(key, value).commit();
    }

    public void d(String key, String value) {
        interProcess().edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return b(key, defaultValue);
    }

    public void putString(String key, String value) {
        d(key, value);
    }
}
