/*
 * SharedPreferences-backed AppStatus that keeps one preferences file per topic. shouldInit opens
 * the file, copies older status from PrefsStore for the default topic when the last launch ran an
 * older SDK, and makes sure a first-login timestamp exists; the getters depend on it, because
 * prefs is null until it runs. Writes are staged in a PrefsStatusEditor and saved by commit, so a
 * getter sees a change only after commit. Daily flags store the local midnight of the day they
 * were set and are checked by comparing it against today's midnight.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.status;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.Date;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.utils.AppInfoUtils;

public class PrefsAppStatus extends AppStatus {

    private SharedPreferences prefs;

    /**
     * Wraps one SharedPreferences.Editor; each setter stages a value on it and returns the editor
     * for chaining.
     */
    public class PrefsStatusEditor implements StatusEditor {

        @NonNull
        private final SharedPreferences.Editor editor;

        private PrefsStatusEditor(@NonNull SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public StatusEditor markRequestedToday() {
            Date now = new Date();
            // Builds today's local midnight from the year, month and day, so a request at 15:30
            // stores that day's 00:00, and isRequestedToday stays true until the date changes.
            long timestampToday = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
            editor.putLong("prefs_key_last_request_timestamp", timestampToday);
            return this;
        }

        @Override
        public StatusEditor setLastRealTimeReportVersion(int version) {
            editor.putInt("prefs_key_last_report_version_of_real_time_report_user_property", version);
            return this;
        }

        @Override
        public StatusEditor setLastFullUserPropertyReportTime(long time) {
            editor.putLong("prefs_key_last_full_user_property_report_time", time);
            return this;
        }

        @Override
        public StatusEditor setCachedFakeMainAppClose(JsonObject value) {
            return writeCachedFakeMainAppClose(value);
        }

        @Override
        public StatusEditor setEventsSampleStatus(String status) {
            editor.putString("prefs_key_events_sample_status", status);
            return this;
        }

        @Override
        public StatusEditor setRtotShown(boolean shown) {
            editor.putBoolean("prefs_key_rtot_shown", shown);
            return this;
        }

        @Override
        public StatusEditor setRefreshRequested(boolean pending, boolean objects) {
            // The objects flag picks which pair of keys is written, keeping the refresh state of
            // the objects config and the plain config apart.
            String hasRefreshRequestedPrefKey = objects ? "prefs_key_has_user_request_refresh_objects_config" : "prefs_key_has_user_request_refresh_config";
            String refreshVersionPrefKey = objects ? "prefs_key_has_user_request_refresh_objects_config_version" : "prefs_key_has_user_request_refresh_config_version";
            editor.putBoolean(hasRefreshRequestedPrefKey, pending)
                  .putInt(refreshVersionPrefKey, getRefreshVersion(objects) + 1);
            return this;
        }

        @Override
        public StatusEditor markActiveLoggedToday() {
            Date now = new Date();
            // Uses the same local-midnight stamp as markRequestedToday, which isActiveLoggedToday
            // reads back.
            long timestampToday = new Date(now.getYear(), now.getMonth(), now.getDate()).getTime();
            editor.putLong("prefs_key_has_log_active_today", timestampToday);
            return this;
        }

        @Override
        public StatusEditor setLastAppVersionCode(int versionCode) {
            editor.putInt("prefs_key_last_app_version_code", versionCode);
            return this;
        }

        @Override
        public StatusEditor setIsolatedSdkVersionOfLastLaunch(String sdkVersion) {
            editor.putString("prefs_key_isolated_sdk_version_of_last_launch", sdkVersion);
            return this;
        }

        public PrefsStatusEditor writeCachedFakeMainAppClose(JsonObject value) {
            editor.putString("prefs_key_cache_fake_main_app_close",
                    value == null ? "" : value.toString());
            return this;
        }

        @Override
        public StatusEditor clearActiveLoggedToday() {
            // Removing the key makes isActiveLoggedToday read the default 0 instead of a stored
            // day.
            editor.remove("prefs_key_has_log_active_today");
            return this;
        }

        @Override
        public StatusEditor setSdkVersionOfFirstLogin(String sdkVersion) {
            editor.putString("prefs_key_sdk_version_of_first_login", sdkVersion);
            return this;
        }

        @Override
        public void commit() {
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, without reporting a failure to the caller.
            editor.apply();
        }
    }

    @Override
    protected boolean shouldInit() {
        // The default topic keeps the unsuffixed file name, and other topics append their name,
        // e.g. a topic named "ads" uses "PREFS_AUTO_PILOT_ads".
        String prefsName = getTopic().equals(Topic.DEFAULT) ? "PREFS_AUTO_PILOT" : "PREFS_AUTO_PILOT_" + getTopic().getName();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        PrefsStore store = getService(PrefsStore.class);
        // prefs is assigned before this check, so it is already open even when init stops here for
        // lack of a PrefsStore.
        if (store == null) {
            return false;
        }

        // copy the status kept by the shared store when the last launch ran an SDK older than 6.8.0
        if (getTopic().equals(Topic.DEFAULT) && AppInfoUtils.compareVersionPrefix(store.getLastLaunchSdkVersion(), "6.8.0", 3) < 0) {
            // Copies the version code, install-day time and both SDK versions into this file's own
            // keys, so the getters below return the copied values.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("prefs_key_last_app_version_code", store.getConfigVersion())
                  .putLong("prefs_key_first_login_timestamp", store.getInstallDayTime())
                  .putString("prefs_key_isolated_sdk_version_of_last_launch", store.getLastLaunchSdkVersion())
                  .putString("prefs_key_sdk_version_of_first_login", store.getFirstLaunchSdkVersion());
            editor.apply();
        }

        // initialize first login timestamp
        SharedPreferences.Editor editor = prefs.edit();
        // Runs after the copy step so a copied install-day time is kept; only a missing or
        // non-positive timestamp is replaced with the current time.
        if (getFirstLoginTimestamp() <= 0) {
            editor.putLong("prefs_key_first_login_timestamp", System.currentTimeMillis()).apply();
        }

        editor.apply();
        return true;
    }

    @Override
    public boolean hasRefreshRequested(boolean objects) {
        String hasRefreshRequestedPrefKey = objects ? "prefs_key_has_user_request_refresh_objects_config" : "prefs_key_has_user_request_refresh_config";
        return prefs.getBoolean(hasRefreshRequestedPrefKey, false);
    }

    @Override
    public boolean isRequestedToday() {
        long timestampToday = prefs.getLong("prefs_key_last_request_timestamp", 0);
        Date now = new Date();
        // True only when the stored value equals today's local midnight, so a stamp set yesterday
        // gives false.
        return new Date(now.getYear(), now.getMonth(), now.getDate()).getTime() == timestampToday;
    }

    @Override
    public long getLastRequestTimestamp() {
        return prefs.getLong("prefs_key_last_request_timestamp", 0);
    }

    @Override
    public boolean isRtotShown() {
        return prefs.getBoolean("prefs_key_rtot_shown", false);
    }

    @Override
    public int getRefreshVersion(boolean objects) {
        String refreshVersionPrefKey = objects ? "prefs_key_has_user_request_refresh_objects_config_version" : "prefs_key_has_user_request_refresh_config_version";
        return prefs.getInt(refreshVersionPrefKey, 0);
    }

    @Override
    public boolean isActiveLoggedToday() {
        long timestampToday = prefs.getLong("prefs_key_has_log_active_today", 0);
        Date now = new Date();
        return new Date(now.getYear(), now.getMonth(), now.getDate()).getTime() == timestampToday;
    }

    @Override
    public long getLastFullUserPropertyReportTime() {
        return prefs.getLong("prefs_key_last_full_user_property_report_time", 0);
    }

    @Override
    public int getLastRealTimeReportVersion() {
        return prefs.getInt("prefs_key_last_report_version_of_real_time_report_user_property", 0);
    }

    @Override
    public String getEventsSampleStatus() {
        return prefs.getString("prefs_key_events_sample_status", "");
    }

    @Override
    public String getCachedFakeMainAppClose() {
        // Returns "" both when nothing was cached and when null was cached.
        return prefs.getString("prefs_key_cache_fake_main_app_close", "");
    }

    @Override
    public int getLastAppVersionCode() {
        return prefs.getInt("prefs_key_last_app_version_code", 0);
    }

    @Override
    public long getFirstLoginTimestamp() {
        return prefs.getLong("prefs_key_first_login_timestamp", 0);
    }

    @Override
    public String getIsolatedSdkVersionOfLastLaunch() {
        return prefs.getString("prefs_key_isolated_sdk_version_of_last_launch", "");
    }

    @Override
    public StatusEditor edit() {
        // Each call starts a separate editor, and its staged changes are lost unless commit is
        // called on it.
        return new PrefsStatusEditor(prefs.edit());
    }
}
