/*
 * Stores per-topic user properties in a private SharedPreferences file and hands out readers and
 * editors for it. shouldInit binds a SharedPrefsUserPropertyStore to the topic's file. getStore
 * returns that store, and getEditor builds an EditorImpl that shares it. setMetas fills the
 * field-to-meta map that the editor uses to validate typed puts. An editor collects changes in
 * memory, checking typed puts against the metas and folding them into one versioned JSON property;
 * commit then writes only the values that differ from what is stored and applies the batch.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.property;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.utils.Assertions;

public final class IsolatedUserPropertyService extends UserPropertyServiceBase {
    // The new-initial-user flags read as true until setNewInitialUser stores false for them.
    static final String KEY_CUSTOM_USER_PROPERTY = "KEY_CUSTOM_USER_PROPERTY";
    static final String KEY_NEW_INITIAL_USER = "KEY_NEW_INITIAL_USER";
    static final String KEY_NEW_INITIAL_USER_OBJECTS = "KEY_NEW_INITIAL_USER_OBJECTS";
    static final String KEY_INSTALL_APP_VERSION = "KEY_INSTALL_APP_VERSION";
    static final String KEY_VERSION = "KEY_VERSION";
    static final String KEY_ISOLATED_USER_PROPERTY_INITED = "KEY_ISOLATED_USER_PROPERTY_INITED";
    static final String KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID";

    /**
     * Null until shouldInit runs, so getStore, getSharedPrefsStore and getEditor rely on
     * initialization having happened first.
     */
    private SharedPrefsUserPropertyStore store;
    /**
     * Keyed by UserPropertyMeta.getField. Editors receive this same map object, so a later
     * setMetas call also changes what an uncommitted editor validates against.
     */
    private Map<String, UserPropertyMeta> metaMap = new HashMap<>();

    /**
     * Each topic gets its own file. The default topic uses the base name, and any other topic
     * appends its name; for example, a topic named x maps to PREFS_AUTO_PILOT_USER_PROPERTY_x.
     */
    SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                getTopic().equals(Topic.DEFAULT) ? "PREFS_AUTO_PILOT_USER_PROPERTY" : "PREFS_AUTO_PILOT_USER_PROPERTY_" + getTopic().getName(),
                Context.MODE_PRIVATE);
    }

    @Override
    public void setMetas(@NonNull List<UserPropertyMeta> metas) {
        // Replaces every previous meta. When the list holds duplicate fields, the last one wins.
        metaMap.clear();
        for (UserPropertyMeta meta : metas) {
            metaMap.put(meta.getField(), meta);
        }
    }

    @Override
    protected boolean shouldInit() {
        // Binds the store to the current topic's file; initialization always proceeds.
        store = new SharedPrefsUserPropertyStore(getPreferences(context));
        return true;
    }

    @NonNull
    @Override
    public UserPropertyProvider getStore() {
        return getSharedPrefsStore();
    }

    @NonNull
    @Override
    public UserPropertyEditor getEditor() {
        // Builds a new editor on each call, with its own empty set of pending changes; nothing
        // reaches storage until commit.
        return new EditorImpl(context, metaMap, store, getPreferences(context));
    }

    @Override
    public boolean needsInitialization() {
        // Only the presence of the key matters, not its stored value, which markInitialized sets
        // to true.
        return !getPreferences(context).contains(KEY_ISOLATED_USER_PROPERTY_INITED);
    }

    @NonNull
    public SharedPrefsUserPropertyStore getSharedPrefsStore() {
        return store;
    }

    static final class EditorImpl implements UserPropertyEditor {
        @NonNull
        private final Context context;
        @Nullable
        private final Map<String, UserPropertyMeta> metas;
        @NonNull
        private final SharedPrefsUserPropertyStore store;
        @NonNull
        private final SharedPreferences prefs;
        /**
         * Changes waiting for commit, keyed by the KEY_ constants. Values are Strings for the
         * custom property, install version and account id, and Booleans for the flag keys,
         * matching the casts in commit.
         */
        private final HashMap<String, Object> pendingValues;

        EditorImpl(@NonNull Context context, @Nullable Map<String, UserPropertyMeta> metas, @NonNull SharedPrefsUserPropertyStore store, @NonNull SharedPreferences prefs) {
            this.context = context.getApplicationContext();
            this.metas = metas;
            this.store = store;
            this.prefs = prefs;
            this.pendingValues = new HashMap<>();
        }

        private void logTypeMismatch(String key, String fieldType, String propertyType) {
            Assertions.reportAssertion(context, "setUserProperty error: set user property '" + key + "' with a value of type " + propertyType + ", but the type of the user property is " + fieldType + ".");
        }

        private boolean putStringIfChanged(SharedPreferences.Editor editor, String key, String newProperty) {
            // The presence check is needed because readString yields an empty string for a missing
            // key. Without it, storing an empty value under an absent key would compare equal and
            // never be written.
            if (!hasStoredKey(key) || !TextUtils.equals(newProperty, store.readString(key))) {
                editor.putString(key, newProperty);
                return true;
            }
            return false;
        }

        private boolean putBooleanIfChanged(SharedPreferences.Editor editor, String key, boolean newBoolean) {
            // readBoolean falls back to false, so without the presence check a false value for a
            // missing key would be skipped, such as the one setNewInitialUser queues.
            if (!hasStoredKey(key) || store.readBoolean(key) != newBoolean) {
                editor.putBoolean(key, newBoolean);
                return true;
            }
            return false;
        }

        private void logInvalidValue(String key, String value) {
            Assertions.reportAssertion(context, "setUserProperty error: value '" + value + "' is not found in user property '" + key+"'.");
        }

        /**
         * Guards every typed put; when it returns true, the put leaves pending changes untouched.
         */
        private boolean hasNoMetas() {
            if (metas == null) {
                Assertions.reportBug(context, "UserPropertyEditor is called setAudienceProperty before setCustomUserPropertyMetas!");
                return true;
            }
            return false;
        }

        private boolean hasStoredKey(String key) {
            return store.hasKey(key);
        }

        private void logUnknownProperty(String key) {
            Assertions.reportAssertion(context, "setUserProperty error: user property '" + key + "' is not found.");
        }

        @Override
        public UserPropertyEditor markInitialized() {
            // Stored as true, though needsInitialization only checks that the key exists.
            pendingValues.put(KEY_ISOLATED_USER_PROPERTY_INITED, true);
            return this;
        }

        @Override
        public UserPropertyEditor setInstallAppVersion(String installAppVersion) {
            pendingValues.put(KEY_INSTALL_APP_VERSION, installAppVersion);
            return this;
        }

        @Override
        public UserPropertyEditor putDouble(String name, double value) {
            if (hasNoMetas()) {
                return this;
            }
            UserPropertyMeta meta = metas.get(name);
            if (meta == null) {
                logUnknownProperty(name);
                return this;
            }
            // Only metas whose content type is number, ignoring case, accept doubles. A mismatch
            // is reported and nothing changes.
            if (!meta.getContentType().equalsIgnoreCase("number")) {
                logTypeMismatch(name, meta.getContentType(), "number");
            } else {
                // When the meta lists select values, the value must match one of their names.
                // UserPropertyMeta.parse stores the names of number metas via Double.toString,
                // which matches String.valueOf here: putDouble(name, 3) checks "3.0".
                if (meta.getValueMap().keySet().size() > 0 && !meta.getValueMap().containsKey(String.valueOf(value))) {
                    logInvalidValue(name, String.valueOf(value));
                    return this;
                }

                VersionedUserProperty userProperty;
                // Builds on the pending property when one exists, so several puts in one editor
                // accumulate. For example, putting a then b reads the store once, then reads the
                // pending JSON holding a, and ends two versions above the stored one.
                if (pendingValues.containsKey(KEY_CUSTOM_USER_PROPERTY)) {
                    userProperty =
                            VersionedUserProperty.fromJson((String) pendingValues.get(KEY_CUSTOM_USER_PROPERTY));
                } else {
                    userProperty = store.getUserProperty();
                }

                VersionedUserProperty newProperty = userProperty.withDouble(name, value);
                // The with methods return the same instance when the value is unchanged, and
                // equality compares versions, so an unchanged value queues nothing.
                if (!newProperty.equals(userProperty)) {
                    pendingValues.put(KEY_CUSTOM_USER_PROPERTY, newProperty.toString());
                }
            }
            return this;
        }

        @Override
        public UserPropertyEditor putInt(String name, int value) {
            if (hasNoMetas()) {
                return this;
            }
            UserPropertyMeta meta = metas.get(name);
            if (meta == null) {
                logUnknownProperty(name);
                return this;
            }
            // Ints are accepted only for level metas. Unlike number and string metas, no
            // select-value check is made.
            if (!meta.getContentType().equalsIgnoreCase("level")) {
                logTypeMismatch(name, meta.getContentType(), "level");
            } else {
                VersionedUserProperty userProperty;
                if (pendingValues.containsKey(KEY_CUSTOM_USER_PROPERTY)) {
                    userProperty =
                            VersionedUserProperty.fromJson((String) pendingValues.get(KEY_CUSTOM_USER_PROPERTY));
                } else {
                    userProperty = store.getUserProperty();
                }

                VersionedUserProperty newProperty = userProperty.withInt(name, value);
                if (!newProperty.equals(userProperty)) {
                    pendingValues.put(KEY_CUSTOM_USER_PROPERTY, newProperty.toString());
                }
            }
            return this;
        }

        @Override
        public UserPropertyEditor putString(String name, String value) {
            if (hasNoMetas()) {
                return this;
            }
            UserPropertyMeta meta = metas.get(name);
            if (meta == null) {
                logUnknownProperty(name);
                return this;
            }
            if (!meta.getContentType().equalsIgnoreCase("string")) {
                logTypeMismatch(name, meta.getContentType(), "string");
            } else {
                // For string metas, the raw value must be one of the select value names when any
                // are listed.
                if (meta.getValueMap().keySet().size() > 0 && !meta.getValueMap().containsKey(value)) {
                    logInvalidValue(name, value);
                    return this;
                }

                VersionedUserProperty userProperty;
                if (pendingValues.containsKey(KEY_CUSTOM_USER_PROPERTY)) {
                    userProperty =
                            VersionedUserProperty.fromJson((String) pendingValues.get(KEY_CUSTOM_USER_PROPERTY));
                } else {
                    userProperty = store.getUserProperty();
                }

                VersionedUserProperty newProperty = userProperty.withString(name, value);
                if (!newProperty.equals(userProperty)) {
                    pendingValues.put(KEY_CUSTOM_USER_PROPERTY, newProperty.toString());
                }
            }
            return this;
        }

        @Override
        public UserPropertyEditor putBoolean(String name, boolean value) {
            if (hasNoMetas()) {
                return this;
            }
            UserPropertyMeta meta = metas.get(name);
            if (meta == null) {
                logUnknownProperty(name);
                return this;
            }
            // Booleans are accepted only for boolean metas, again without a select-value check.
            if (!meta.getContentType().equalsIgnoreCase("boolean")) {
                logTypeMismatch(name, meta.getContentType(), "boolean");
            } else {
                VersionedUserProperty userProperty;
                if (pendingValues.containsKey(KEY_CUSTOM_USER_PROPERTY)) {
                    userProperty =
                            VersionedUserProperty.fromJson((String) pendingValues.get(KEY_CUSTOM_USER_PROPERTY));
                } else {
                    userProperty = store.getUserProperty();
                }

                VersionedUserProperty newProperty = userProperty.withBoolean(name, value);
                if (!newProperty.equals(userProperty)) {
                    pendingValues.put(KEY_CUSTOM_USER_PROPERTY, newProperty.toString());
                }
            }
            return this;
        }

        @Override
        public UserPropertyEditor setUserProperty(VersionedUserProperty userProperty) {
            // Replaces any pending property, including changes from earlier puts on this editor.
            // Later puts build on this one.
            pendingValues.put(KEY_CUSTOM_USER_PROPERTY, userProperty.toString());
            return this;
        }

        @Override
        public UserPropertyEditor setNewInitialUser(boolean ofObjects) {
            String key = ofObjects ? KEY_NEW_INITIAL_USER_OBJECTS : KEY_NEW_INITIAL_USER;
            // Queues false only when the flag was never stored, so once the flag is written, this
            // method does not change it.
            if (!hasStoredKey(key)) {
                pendingValues.put(key, false);
            }
            return this;
        }

        @Override
        public UserPropertyEditor setAccountId(String accountId) {
            pendingValues.put(KEY_ACCOUNT_ID, accountId);
            return this;
        }

        @Override
        public void commit() {
            SharedPreferences.Editor editor = prefs.edit();
            // Each pending key is written with the type its cast expects, and keys outside the
            // known constants are ignored. pendingValues is not cleared, so committing the same
            // editor again re-checks the same values against storage.
            for (String key : pendingValues.keySet()) {
                switch (key) {
                    case KEY_CUSTOM_USER_PROPERTY:
                    case KEY_INSTALL_APP_VERSION:
                    case KEY_ACCOUNT_ID:
                        putStringIfChanged(editor, key, (String) pendingValues.get(key));
                        break;
                    case KEY_NEW_INITIAL_USER:
                    case KEY_ISOLATED_USER_PROPERTY_INITED:
                    case KEY_NEW_INITIAL_USER_OBJECTS:
                        putBooleanIfChanged(editor, key, (boolean) pendingValues.get(key));
                        break;
                    default:
                        break;
                }
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }
}
