/*
 * Keeps named int, String and boolean values in one private Bundle, and each accessor passes
 * straight through to that Bundle.
 */
package net.vallara.common.utils;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.Map;

public class BundleStore {

    private final Bundle bundle = new Bundle();

    private final Map<String, Object> extras = new ArrayMap<>();

    public int getInt(String name) {
        // A name that was never put, or that holds another type, gives 0, the Bundle default.
        return bundle.getInt(name);
    }


    public void putInt(String name, int value) {
        bundle.putInt(name, value);
    }

    public void putString(String name, String value) {
        bundle.putString(name, value);
    }

    public void putBoolean(String name, boolean value) {
        bundle.putBoolean(name, value);
    }

    public String getString(String name) {
        // Gives null when nothing was stored under the name.
        return bundle.getString(name);
    }
}
