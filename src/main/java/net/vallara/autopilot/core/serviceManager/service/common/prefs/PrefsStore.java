/*
 * Declares a persistent settings store for the service framework. Its getters cover named string,
 * int and boolean settings. Fixed entries include the config version, the SDK version of the first
 * and last launch, the server time offset, the install time, a topic sequence counter and the
 * login accounts. Writes are chained on an editor obtained from edit() and finished with apply().
 */
package net.vallara.autopilot.core.serviceManager.service.common.prefs;

import androidx.annotation.NonNull;

import java.util.Set;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class PrefsStore extends ManagedService {

    public abstract long getResourceLastCleanDate(long defaultValue);

    public abstract String getString(String key, String defaultValue);

    public abstract boolean getBoolean(String key, boolean defaultValue);

    public abstract PrefsEditor edit();

    public abstract int getConfigVersion();

    public abstract boolean isFirstLaunch();

    public abstract String getLastLaunchSdkVersion();

    public abstract String getFirstLaunchSdkVersion();

    public abstract long getServerTime();

    public abstract long getServerTimeOffset();

    public abstract boolean isFrameworkFetched();

    public abstract long getInstallDayTime();

    public abstract boolean isInstalledToday();

    public abstract int nextTopicSequenceId();

    @NonNull
    public abstract Set<String> getLoginAccounts();

    public abstract int getInt(String key, int defaultValue);

    /**
     * Each setter returns an editor, so several writes can be chained in one edit() … apply()
     * sequence, and apply() closes the chain.
     */
    public interface PrefsEditor {

        PrefsEditor markFrameworkFetched();

        PrefsEditor setConfigVersion(int configVersion);

        PrefsEditor setResourceLastCleanDate(long date);

        PrefsEditor setFirstLaunchSdkVersion(String sdkVersion);

        PrefsEditor putInt(String key, int value);

        PrefsEditor putString(String key, String value);

        PrefsEditor putBoolean(String key, boolean value);

        PrefsEditor setLoginAccounts(Set<String> accountTypes);

        PrefsEditor setServerTimeOffset(long serverTime);

        PrefsEditor setLastLaunchSdkVersion(String sdkVersion);

        void apply();

        PrefsEditor remove(String key);
    }


}
