/*
 * Backs the abstract store with one SharedPreferences file, the topic file that
 * IsolatedUserPropertyService opens. Each primitive read becomes the matching preferences lookup.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

public final class SharedPrefsUserPropertyStore extends AbstractUserPropertyStore {
    @NonNull
    private final SharedPreferences prefs;

    SharedPrefsUserPropertyStore(@NonNull SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected int readInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    @Override
    protected boolean readBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    @NonNull
    @Override
    protected String readString(String key) {
        // Missing strings read as an empty string, never null, which keeps the NonNull contract of
        // the string getters.
        return getPrefs().getString(key, "");
    }

    @Override
    protected boolean hasKey(String key) {
        return getPrefs().contains(key);
    }

    @NonNull
    @Override
    protected JsonObject toJsonObject() {
        // Gathers every stored value into one JSON object for toString, applying the same defaults
        // the getters use: 0 for the version, true for the two new-user flags and empty strings
        // otherwise.
        JsonObject jsonRoot = new JsonObject();
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_VERSION, getStoredVersion());
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_CUSTOM_USER_PROPERTY, readString(IsolatedUserPropertyService.KEY_CUSTOM_USER_PROPERTY));
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_NEW_INITIAL_USER, isNewInitialUser(false));
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_NEW_INITIAL_USER_OBJECTS, isNewInitialUser(true));
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_INSTALL_APP_VERSION, getInstallAppVersion());
        JsonUtils.put(jsonRoot, IsolatedUserPropertyService.KEY_ACCOUNT_ID, getAccountId());
        return jsonRoot;
    }
}
