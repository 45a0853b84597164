/*
 * Persists pending tracker URLs in a private SharedPreferences file named track, through one
 * lazily made instance whose preferences and editor are static and shared. remove and clear use
 * commit and finish writing before they return. put uses apply and writes in the background,
 * though the new value can be read at once.
 */
package com.ad.adcaffe.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class TrackStorage {
    private static TrackStorage instance;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private TrackStorage(Context context) {
        prefs = context.getSharedPreferences("track", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TrackStorage(context);
        }
    }

    /**
     * Falls back to the application context when init was not called first.
     */
    public static synchronized TrackStorage getInstance(Context context) {
        if (instance == null) {
            TrackStorage.init(context.getApplicationContext());
        }
        return instance;
    }


    public final int count() {
        return prefs.getAll().size();
    }

    public final void remove(String key) {
        editor.remove(key).commit();
    }

    public final void put(String key, String value) {
        editor.putString(key, value).apply();
    }

    public final void clear() {
        editor.clear().commit();
    }

    public final Map<String, ?> getAll() {
        return prefs.getAll();
    }

}
