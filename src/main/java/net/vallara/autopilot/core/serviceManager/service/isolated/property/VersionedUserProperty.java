/*
 * Holds the custom user properties as one JSON object together with a version counter. The with
 * methods never change the instance they are called on. An unchanged value returns the same
 * object; a new or different value returns a deep copy with the value set and the version raised
 * by one. toString writes KEY_VERSION and KEY_USER_PROPERTY, the layout fromJson reads back, and
 * that string is what the editor stores.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

public final class VersionedUserProperty {
    @NonNull
    private JsonObject userProperty;
    private int version;

    private VersionedUserProperty(@NonNull JsonObject userProperty, int version) {
        this.userProperty = userProperty;
        this.version = version;
    }

    /**
     * Reads a separate preferences file. An empty or non-object stored string gives an empty
     * property, and a missing version gives 0.
     */
    public static VersionedUserProperty load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
        int versionNumber = prefs.getInt("config.audience_property_version", 0);
        String userPropertyString = prefs.getString("config.audience_property", "");
        JsonObject userPropertyObject = null;
        if (!TextUtils.isEmpty(userPropertyString)) {
            userPropertyObject = JsonUtils.parseJsonObject(userPropertyString);
        }
        if (userPropertyObject == null || !userPropertyObject.isJsonObject()) {
            userPropertyObject = new JsonObject();
        }
        return new VersionedUserProperty(userPropertyObject, versionNumber);
    }

    /**
     * A missing version or property object falls back to 0 or an empty object.
     */
    static VersionedUserProperty fromJson(String json) {
        JsonObject jsonRoot = JsonUtils.parseJsonObject(json);
        Integer version = JsonUtils.getInteger(jsonRoot, "KEY_VERSION");
        JsonObject userProperty = JsonUtils.getJsonObject(jsonRoot, "KEY_USER_PROPERTY");
        if (version == null) {
            version = 0;
        }
        if (userProperty == null) {
            userProperty = new JsonObject();
        }
        return new VersionedUserProperty(userProperty, version);
    }

    private VersionedUserProperty copy() {
        // The deep copy keeps edits on the copy from reaching this instance's JSON.
        return new VersionedUserProperty(getUserProperty().deepCopy(), version);
    }

    @NonNull
    public JsonObject getUserProperty() {
        return userProperty;
    }

    VersionedUserProperty withDouble(String key, double newValue) {
        Double oldValue = JsonUtils.getDouble(userProperty, key);
        // For example, stored 2.0 and new 2.0 return this. When no old value is found, the result
        // is a copy with the version raised, say from 0 to 1.
        if (oldValue == null || newValue != oldValue) {
            VersionedUserProperty copy = copy();
            copy.userProperty.addProperty(key, newValue);
            copy.version ++;
            return copy;
        }
        return this;
    }

    VersionedUserProperty withInt(String key, int newValue) {
        Integer oldValue = JsonUtils.getInteger(userProperty, key);
        if (oldValue == null || newValue != oldValue) {
            VersionedUserProperty copy = copy();
            copy.userProperty.addProperty(key, newValue);
            copy.version ++;
            return copy;
        }
        return this;
    }

    VersionedUserProperty withString(String key, @NonNull String newValue) {
        String oldValue = JsonUtils.getString(userProperty, key);
        // When no string is found, oldValue is null and never equals newValue, so the property is
        // added.
        if (!newValue.equals(oldValue)) {
            VersionedUserProperty copy = copy();
            copy.userProperty.addProperty(key, newValue);
            copy.version ++;
            return copy;
        }
        return this;
    }

    VersionedUserProperty withBoolean(String key, boolean newValue) {
        Boolean oldValue = JsonUtils.getBoolean(userProperty, key);
        if (oldValue == null || newValue != oldValue) {
            VersionedUserProperty copy = copy();
            copy.userProperty.addProperty(key, newValue);
            copy.version ++;
            return copy;
        }
        return this;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VersionedUserProperty)) {
            return false;
        }
        VersionedUserProperty other = (VersionedUserProperty) obj;
        // Equality and the hash use only the version, so two instances with the same version
        // compare equal whatever their contents.
        return version == other.version;
    }

    @Override
    public int hashCode() {
        return version;
    }

    @Override
    public String toString() {
        JsonObject jsonRoot = new JsonObject();
        jsonRoot.addProperty("KEY_VERSION", version);
        jsonRoot.add("KEY_USER_PROPERTY", userProperty);
        return jsonRoot.toString();
    }
}
