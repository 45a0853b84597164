/*
 * Reads the stored user properties from one SharedPreferences instance and exposes them through
 * ConfigValues. Each getter maps to one fixed key and falls back to an empty string, an empty set
 * or 0 when the key is absent. EditorImpl also uses the protected read helpers and hasKey to
 * compare new values with stored ones, and toJson and toString dump every key.
 */
package net.vallara.autopilot.core.serviceManager.service.userproperty;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigValues;

class SharedPrefsUserProperty implements ConfigValues {
    // Keys used to store user properties in preferences
    protected static final String KEY_PRIMARY_IMEI = "KEY_PRIMARY_IMEI";
    protected static final String KEY_OTHERS_IMEI = "KEY_OTHERS_IMEI";
    protected static final String KEY_OAID = "KEY_OAID";
    protected static final String KEY_ANDROID_ID = "KEY_ANDROID_ID";
    protected static final String KEY_VERSION = "KEY_VERSION";

    @NonNull
    private final SharedPreferences prefs;

    SharedPrefsUserProperty(@NonNull SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private SharedPreferences getPrefs() {return prefs;}

    /**
     * Absent keys read as 0, so a property set that has never been written reports version 0.
     */
    protected int readInt(String key) {
        return readInt(key, 0);
    }

    protected int readInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }


    @NonNull
    @Override
    public String getBaseUrl() {
        return readString(KEY_PRIMARY_IMEI);
    }

    @NonNull
    protected String readString(String key) {
        return getPrefs().getString(key, "");
    }

    @NonNull
    @Override
    public Set<String> getHosts() {
        return readStringSet(KEY_OTHERS_IMEI);
    }

    @NonNull
    @Override
    public String getConfigUrl() {
        return readString(KEY_OAID);
    }

    @NonNull
    protected Set<String> readStringSet(String key) {
        // Copy the value, instead of sharing the reference
        return new HashSet<>(getPrefs().getStringSet(key, new HashSet<String>()));
    }

    @NonNull
    @Override
    public String getObjectsUrl() {
        return readString(KEY_ANDROID_ID);
    }

    /**
     * Separates a stored value from the default, which EditorImpl needs because an absent key and
     * an empty value read the same.
     */
    protected boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    @NonNull
    @Override
    public String getSubmitUrl() {
        // Reads the literal key mac, which EditorImpl writes through setMacAddress.
        return readString("mac");
    }

    public int getVersion() {
        return readInt(KEY_VERSION);
    }

    /**
     * The JSON uses the same key names as the preferences. The hosts set becomes an array in the
     * set's iteration order, which a HashSet does not fix.
     */
    protected @NonNull JsonObject toJson() {
        JsonObject json = new JsonObject();
        JsonUtils.put(json, KEY_VERSION, getVersion());
        JsonUtils.put(json, KEY_PRIMARY_IMEI, getBaseUrl());

        JsonArray others = new JsonArray();
        for (String s: getHosts()) {
            others.add(s);
        }
        JsonUtils.put(json, KEY_OTHERS_IMEI, others);
        JsonUtils.put(json, "mac", getSubmitUrl());
        JsonUtils.put(json, KEY_ANDROID_ID, getObjectsUrl());
        JsonUtils.put(json, KEY_OAID,getConfigUrl());

        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
