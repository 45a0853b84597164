/*
 * Abstract per-service status store: getters read persisted flags, versions and timestamps, and
 * changes go through a StatusEditor obtained from edit(). Each editor setter returns the editor so
 * calls can be chained, and commit() finishes the batch.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.status;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class AppStatus extends ManagedService {

    public interface StatusEditor {

        StatusEditor markRequestedToday();

        StatusEditor setLastRealTimeReportVersion(int version);

        StatusEditor setLastFullUserPropertyReportTime(long time);

        StatusEditor setCachedFakeMainAppClose(JsonObject value);

        StatusEditor setEventsSampleStatus(String status);

        StatusEditor setRtotShown(boolean shown);

        /**
         * One call records both the pending flag and a new refresh version, for either the objects
         * config or the plain config.
         */
        StatusEditor setRefreshRequested(boolean pending, boolean objects);

        StatusEditor markActiveLoggedToday();

        StatusEditor setLastAppVersionCode(int versionCode);

        StatusEditor setIsolatedSdkVersionOfLastLaunch(String sdkVersion);

        StatusEditor clearActiveLoggedToday();

        StatusEditor setSdkVersionOfFirstLogin(String sdkVersion);

        void commit();
    }

    public abstract int getRefreshVersion(boolean objects);

    public abstract boolean hasRefreshRequested(boolean objects);

    public abstract boolean isRequestedToday();

    public abstract long getLastRequestTimestamp();

    public abstract boolean isRtotShown();

    public abstract boolean isActiveLoggedToday();

    public abstract long getLastFullUserPropertyReportTime();

    public abstract int getLastRealTimeReportVersion();

    public abstract String getEventsSampleStatus();

    public abstract String getCachedFakeMainAppClose();

    public abstract int getLastAppVersionCode();

    public abstract long getFirstLoginTimestamp();

    public abstract String getIsolatedSdkVersionOfLastLaunch();

    /**
     * Returns a fresh editor for one batch of changes.
     */
    public abstract StatusEditor edit();
}
