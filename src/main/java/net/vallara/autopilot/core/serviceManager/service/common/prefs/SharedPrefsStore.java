/*
 * Backs the settings store with one private Android SharedPreferences file. shouldInit opens that
 * file and seeds the install time. Every getter reads the prefs field that only shouldInit
 * assigns, so shouldInit must run before any other call. Writes go through SharedPrefsEditor,
 * which wraps one SharedPreferences.Editor per edit() call and stores nothing until its apply().
 * The server clock is kept as an offset from the local clock, so getServerTime keeps advancing
 * without fresh server data.
 */
package net.vallara.autopilot.core.serviceManager.service.common.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import net.vallara.autopilot.utils.AppUtils;

public class SharedPrefsStore extends PrefsStore {

    /**
     * All keys below live in this single file, so renaming the file or a key makes existing
     * installs fall back to the defaults.
     */
    private static final String PREFS_NAME = "PREFS_AUTO_PILOT";
    private static final String PREFS_KEY_INSTALL_DAY_TIME = "prefs_key_install_day_time";
    private static final String PREFS_KEY_RESOURCE_LAST_CLEAN_DATE = "prefs_key_resource_last_clean_date";
    private static final String PREFS_KEY_AUTO_PILOT_CONFIG_VERSION = "prefs_key_auto_pilot_config_version";
    private static final String PREFS_KEY_SDK_VERSION_OF_LAST_LAUNCH = "prefs_key_sdk_version_of_last_launch";
    private static final String PREFS_KEY_SDK_VERSION_OF_FIRST_LAUNCH = "prefs_key_sdk_version_of_first_launch";
    private static final String PREFS_KEY_SERVER_TIME_OFFSET = "prefs_key_server_time_offset";
    private static final String PREFS_KEY_HAS_FRAMEWORK_GET = "prefs_key_has_framework_get";
    private static final String PREFS_KEY_TOPIC_CASE_SEQUENCE_ID_IN_LIFE_TIME = "prefs_key_local_life_time_topic_case_sequence_id";
    private static final String PREFS_KEY_LOGIN_ACCOUNTS = "prefs_key_login_accounts";

    /**
     * Null until shouldInit assigns it.
     */
    private SharedPreferences prefs;

    @Override
    public long getResourceLastCleanDate(long defaultValue) {
        return prefs.getLong(PREFS_KEY_RESOURCE_LAST_CLEAN_DATE, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    protected boolean shouldInit() {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Written only when absent, so the time of the very first launch is kept across all later
        // launches.
        if (!prefs.contains(PREFS_KEY_INSTALL_DAY_TIME)) {
            long now = System.currentTimeMillis();
            // apply updates the in-memory values at once, so isInstalledToday can see this value
            // before the disk write finishes.
            prefs.edit().putLong(PREFS_KEY_INSTALL_DAY_TIME, now).apply();
        }

        return true;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public PrefsEditor edit() {
        // Each call builds a fresh editor, and its pending changes are not visible to reads or to
        // other editors until its apply() runs.
        return new SharedPrefsEditor(prefs);
    }

    @Override
    public int getConfigVersion() {
        return prefs.getInt(PREFS_KEY_AUTO_PILOT_CONFIG_VERSION, 0);
    }

    @Override
    public boolean isFirstLaunch() {
        // An unset version reads as 0, so the store counts as a first launch until a nonzero
        // version is written through setConfigVersion.
        return getConfigVersion() == 0;
    }

    @Override
    public String getLastLaunchSdkVersion() {
        // Empty string when the version was never stored.
        return prefs.getString(PREFS_KEY_SDK_VERSION_OF_LAST_LAUNCH, "");
    }

    @Override
    public String getFirstLaunchSdkVersion() {
        return prefs.getString(PREFS_KEY_SDK_VERSION_OF_FIRST_LAUNCH, "");
    }

    @Override
    public long getServerTime() {
        // Example: an offset stored as local 1,000,000 minus server 1,000,500 gives -500; a later
        // local time of 1,002,000 then yields 1,002,500.
        return System.currentTimeMillis() - getServerTimeOffset();
    }

    @Override
    public long getServerTimeOffset() {
        return prefs.getLong(PREFS_KEY_SERVER_TIME_OFFSET, 0);
    }

    @Override
    public boolean isFrameworkFetched() {
        return prefs.getBoolean(PREFS_KEY_HAS_FRAMEWORK_GET, false);
    }

    @Override
    public long getInstallDayTime() {
        return prefs.getLong(PREFS_KEY_INSTALL_DAY_TIME, 0);
    }

    @Override
    public boolean isInstalledToday() {
        // Checked first so a missing key returns false instead of comparing epoch 0 with today.
        if (!prefs.contains(PREFS_KEY_INSTALL_DAY_TIME)) {
            return false;
        }

        long installed = prefs.getLong(PREFS_KEY_INSTALL_DAY_TIME, 0);
        long now = System.currentTimeMillis();
        return AppUtils.isSameDay(installed, now);
    }

    @Override
    public int nextTopicSequenceId() {
        // 不负责并发问题，请在上面处理！
        int currentId = prefs.getInt(PREFS_KEY_TOPIC_CASE_SEQUENCE_ID_IN_LIFE_TIME, 0);

        // Returns the value from before the increment: the first call yields 0 and stores 1, the
        // next yields 1 and stores 2.
        prefs.edit().putInt(PREFS_KEY_TOPIC_CASE_SEQUENCE_ID_IN_LIFE_TIME, currentId + 1).apply();

        return currentId;
    }

    @Override
    @NonNull
    public Set<String> getLoginAccounts() {
        Set<String> accounts = prefs.getStringSet(PREFS_KEY_LOGIN_ACCOUNTS, new HashSet<String>());
        // A copy is returned, so callers can change the set without touching the instance held by
        // SharedPreferences.
        return new HashSet<>(accounts);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }


    /**
     * Queues writes on one SharedPreferences.Editor and returns itself from every setter for
     * chaining.
     */
    private static class SharedPrefsEditor implements PrefsEditor {

        private SharedPreferences.Editor editor;
        private SharedPreferences prefs;

        /**
         * Lint flags an editor created without commit or apply in the same method; here apply is
         * deferred to this class's apply().
         */
        @SuppressLint("CommitPrefEdits")
        private SharedPrefsEditor(SharedPreferences prefs) {
            this.prefs = prefs;
            this.editor = this.prefs.edit();
        }

        @Override
        public PrefsEditor markFrameworkFetched() {
            editor.putBoolean(PREFS_KEY_HAS_FRAMEWORK_GET, true);
            return this;
        }

        @Override
        public PrefsEditor setConfigVersion(int configVersion) {
            editor.putInt(PREFS_KEY_AUTO_PILOT_CONFIG_VERSION, configVersion);
            return this;
        }

        @Override
        public PrefsEditor setResourceLastCleanDate(long date) {
            editor.putLong(PREFS_KEY_RESOURCE_LAST_CLEAN_DATE, date);
            return this;
        }

        @Override
        public PrefsEditor setFirstLaunchSdkVersion(String sdkVersion) {
            editor.putString(PREFS_KEY_SDK_VERSION_OF_FIRST_LAUNCH, sdkVersion);
            return this;
        }

        @Override
        public PrefsEditor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public PrefsEditor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public PrefsEditor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public PrefsEditor setLoginAccounts(Set<String> accounts) {
            editor.putStringSet(PREFS_KEY_LOGIN_ACCOUNTS, accounts);
            return this;
        }

        @Override
        public PrefsEditor setServerTimeOffset(long serverTime) {
            // Zero or negative server times are ignored, which leaves any earlier offset in place.
            if (serverTime <= 0) {
                return this;
            }

            long current = System.currentTimeMillis();
            // The offset is positive when the local clock is ahead of the server; getServerTime
            // subtracts it again.
            long offset = current - serverTime;

            editor.putLong(PREFS_KEY_SERVER_TIME_OFFSET, offset);
            return this;
        }

        @Override
        public PrefsEditor setLastLaunchSdkVersion(String sdkVersion) {
            editor.putString(PREFS_KEY_SDK_VERSION_OF_LAST_LAUNCH, sdkVersion);
            return this;
        }

        @Override
        public void apply() {
            // Until this runs, nothing queued on this editor is stored.
            editor.apply();
        }

        @Override
        public PrefsEditor remove(String key) {

            editor.remove(key);
            return this;
        }

    }

}
