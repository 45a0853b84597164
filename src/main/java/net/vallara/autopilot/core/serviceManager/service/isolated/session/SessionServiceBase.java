/*
 * Abstract session service that exposes stored session, launch and version values, plus a builder
 * for writing them.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.session;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.ManagedService;

public abstract class SessionServiceBase extends ManagedService {

    /**
     * Callers chain setters on the returned builder and finish with commit, as TopicPopupService
     * and SampleService do.
     */
    public abstract SessionEventBuilder newEventBuilder();

    public abstract long getStartTime();

    public abstract long getEndTime();

    public abstract double getDuration();

    public abstract String getSessionId();

    public abstract boolean isFirstLaunch();

    public abstract long getLastLaunchTime();

    public abstract boolean isForeground();

    public abstract boolean isNewSession();

    public abstract long getInstallTime();

    public abstract long getUpdateTime();

    public abstract String getVersionName();

    public abstract boolean isCurrentVersionEntered();

    public abstract boolean isFirstSession();

    public abstract String getChannel();

    /**
     * SessionServiceImpl answers this with the store's refresh version, passing the flag through
     * unchanged.
     */
    public abstract int getCount(boolean record);

    /**
     * In SessionServiceImpl this reads whether a refresh was requested, with the scope chosen by
     * the today flag.
     */
    public abstract boolean isFlagSet(boolean today);

    /**
     * The SDK version recorded at the last launch, "" before one was recorded.
     */
    public abstract String getLastVersion();


    /**
     * Each setter returns the builder for chaining, and commit ends the chain; in
     * SessionServiceImpl, commit flushes the batched changes to both stores.
     */
    public interface SessionEventBuilder {
        SessionEventBuilder setIsolatedSdkVersionOfLastLaunch(String value);

        SessionEventBuilder setLastRealTimeReportVersion(int count);

        SessionEventBuilder setServerTimeOffset(long serverTimeOffset);

        SessionEventBuilder setSdkVersionOfFirstLogin(String sdkVersionRelease);

        SessionEventBuilder setRtotShown(boolean rtotShown);

        SessionEventBuilder markActiveLoggedToday();

        SessionEventBuilder setRefreshRequested(boolean isAfterFirstPeriod, boolean isInRoundTwo);

        SessionEventBuilder setCachedFakeMainAppClose(JsonObject fakeMainAppClose);

        SessionEventBuilder clearActiveLoggedToday();

        SessionEventBuilder setLastFullUserPropertyReportTime(long loginTimestamp);

        SessionEventBuilder setLastAppVersionCode(int code);

        SessionEventBuilder markRequestedToday();

        SessionEventBuilder setEventsSampleStatus(String string);

        void commit();

    }
}
