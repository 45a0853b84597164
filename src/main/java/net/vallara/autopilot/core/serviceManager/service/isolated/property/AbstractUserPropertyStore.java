/*
 * Implements the read side of UserPropertyProvider on top of four abstract primitives (hasKey and
 * typed reads of booleans, ints and strings by key), which a subclass backs with real storage.
 * Each getter maps to one key constant from IsolatedUserPropertyService. The custom user property
 * is kept as a JSON string, which VersionedUserProperty.fromJson turns into an object.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

abstract class AbstractUserPropertyStore implements UserPropertyProvider {

    protected abstract boolean hasKey(String key);

    protected abstract boolean readBoolean(String key, boolean defaultValue);

    protected abstract int readInt(String key, int defaultValue);

    @NonNull
    protected abstract String readString(String key);
    protected int readInt(String key) {
        return readInt(key, 0);
    }

    protected boolean readBoolean(String key) {
        return readBoolean(key, false);
    }

    /**
     * Reads the int under KEY_VERSION, which is 0 when absent. This is separate from getVersion,
     * which reads the version stored inside the custom property JSON.
     */
    public int getStoredVersion() {
        return readInt(IsolatedUserPropertyService.KEY_VERSION);
    }

    @NonNull
    @Override
    public VersionedUserProperty getUserProperty() {
        String userProperty = readString(IsolatedUserPropertyService.KEY_CUSTOM_USER_PROPERTY);
        return VersionedUserProperty.fromJson(userProperty);
    }

    @Override
    public boolean isNewInitialUser(boolean ofObjects) {
        String key;
        if (ofObjects) {
            key = IsolatedUserPropertyService.KEY_NEW_INITIAL_USER_OBJECTS;
        } else {
            key = IsolatedUserPropertyService.KEY_NEW_INITIAL_USER;
        }
        // The true default applies whenever the chosen key is absent from storage.
        return readBoolean(key, true);
    }

    @NonNull
    @Override
    public String getInstallAppVersion() {
        return readString(IsolatedUserPropertyService.KEY_INSTALL_APP_VERSION);
    }

    @NonNull
    @Override
    public String getAccountId() {
        return readString(IsolatedUserPropertyService.KEY_ACCOUNT_ID);
    }

    @NonNull
    protected abstract JsonObject toJsonObject();

    @Override
    public int getVersion() {
        return getUserProperty().getVersion();
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
