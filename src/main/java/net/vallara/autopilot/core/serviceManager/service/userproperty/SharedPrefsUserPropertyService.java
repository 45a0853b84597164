/*
 * Backs UserPropertyService with a private SharedPreferences file. shouldInit creates one
 * SharedPrefsUserProperty reader, which getReader and getSharedReader hand out, and edit returns a
 * fresh EditorImpl over the same file. The editor collects non-empty values in a map. On apply it
 * writes only the values that differ from what the reader sees and bumps KEY_VERSION once if
 * anything was written. edit and getReader use the reader field, so they rely on shouldInit having
 * run.
 */
package net.vallara.autopilot.core.serviceManager.service.userproperty;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigValues;
import net.vallara.autopilot.utils.CollectionUtils;

public final class  SharedPrefsUserPropertyService extends UserPropertyService {
    static SharedPreferences getSharedPrefs(Context context) {
        // Every caller gets the same named file, so the reader and all editors see one store.
        return context.getSharedPreferences("PREFS_AUTO_PILOT_USER_PROPERTY_CN", Context.MODE_PRIVATE);
    }

    private SharedPrefsUserProperty reader;

    @Override
    protected boolean shouldInit() {
        // Always succeeds because there is no dependency to check.
        this.reader = new SharedPrefsUserProperty(getSharedPrefs(context));
        return true;
    }

    @Override
    @NonNull
    public ConfigValues getReader() {
        return getSharedReader();
    }

    @Override
    @NonNull
    public Editor edit() {
        // Each call gets its own pending map, so values set on one editor are not seen by another.
        return new EditorImpl(reader, getSharedPrefs(context));
    }

    @NonNull
    public SharedPrefsUserProperty getSharedReader() {
        return this.reader;
    }

    static final class EditorImpl implements Editor {
        @NonNull
        private final SharedPrefsUserProperty reader;
        @NonNull
        private final SharedPreferences prefs;
        /**
         * Keyed by preference key; setting the same property a second time before apply replaces
         * the first value.
         */
        private final HashMap<String, Object> pending;

        EditorImpl(@NonNull SharedPrefsUserProperty reader, @NonNull SharedPreferences prefs) {
            this.reader = reader;
            this.prefs = prefs;
            this.pending = new HashMap();
        }

        private boolean putIntIfChanged(SharedPreferences.Editor prefsEditor, String key, int newValue) {
            // An absent key is always written, even when the new value equals the default that
            // readInt would return.
            if (this.isStored(key) && reader.readInt(key) == newValue) {
                return false;
            } else {
                prefsEditor.putInt(key, newValue);
                return true;
            }
        }

        private boolean putStringIfChanged(SharedPreferences.Editor prefsEditor, String key, String newValue) {
            if (this.isStored(key) && TextUtils.equals(newValue, reader.readString(key))) {
                return false;
            } else {
                prefsEditor.putString(key, newValue);
                return true;
            }
        }

        private boolean putStringSetIfChanged(SharedPreferences.Editor prefsEditor, String key, Set<String> newValue) {
            // Set equality ignores order, so the same ids in another order do not count as a
            // change.
            if (this.isStored(key) && reader.readStringSet(key).equals(newValue)) {
                return false;
            } else {
                prefsEditor.putStringSet(key, newValue);
                return true;
            }
        }

        private boolean isStored(String key) {
            return reader.hasKey(key);
        }

        @Override
        public Editor setPrimaryImei(String imei) {
            // Empty or null values are ignored, so these setters cannot clear a stored property.
            if (!TextUtils.isEmpty(imei)) {
                this.pending.put("KEY_PRIMARY_IMEI", imei);
            }
            return this;
        }

        @Override
        public Editor setOtherImeis(Set<String> imeis) {
            if (!CollectionUtils.isEmpty(imeis)) {
                // Copied so later changes to the caller's set do not alter the pending value.
                this.pending.put("KEY_OTHERS_IMEI", new HashSet(imeis));
            }
            return this;
        }

        @Override
        public void apply() {
            SharedPreferences.Editor prefsEditor = this.prefs.edit();
            boolean changed = false;
            Set<String> keys = this.pending.keySet();
            Iterator iterator = keys.iterator();

            // Comparisons read the file through the reader, which does not yet see the writes
            // gathered in prefsEditor.
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                switch (key) {
                    case "KEY_PRIMARY_IMEI":
                    case "KEY_OAID":
                    case "KEY_ANDROID_ID":
                    case "mac":
                        String newStringValue = (String) this.pending.get(key);
                        if (this.putStringIfChanged(prefsEditor, key, newStringValue)) {
                            changed = true;
                        }
                        break;
                    case "KEY_OTHERS_IMEI":
                        Set<String> newSetValue = (Set) this.pending.get(key);
                        if (this.putStringSetIfChanged(prefsEditor, key, newSetValue)) {
                            changed = true;
                        }
                }
            }

            // Bump the stored version whenever any property actually changed
            if (changed) {
                // Example: stored version 3 and a new OAID give version 4, while repeating the
                // same values leaves it at 3. A missing KEY_VERSION reads as 0 and becomes 1.
                this.putIntIfChanged(prefsEditor, "KEY_VERSION", this.reader.getVersion() + 1);
            }

            // Applied even when there are no edits; SharedPreferences.apply updates memory at once
            // and writes to disk in the background.
            prefsEditor.apply();
        }

        @Override
        public Editor setOaid(String oaid) {
            if (!TextUtils.isEmpty(oaid)) {
                this.pending.put("KEY_OAID", oaid);
            }
            return this;
        }

        @Override
        public Editor setAndroidId(String androidId) {
            if (!TextUtils.isEmpty(androidId)) {
                this.pending.put("KEY_ANDROID_ID", androidId);
            }
            return this;
        }

        @Override
        public Editor setMacAddress(String macAddress) {
            if (!TextUtils.isEmpty(macAddress)) {
                this.pending.put("mac", macAddress);
            }
            return this;
        }
    }
}
