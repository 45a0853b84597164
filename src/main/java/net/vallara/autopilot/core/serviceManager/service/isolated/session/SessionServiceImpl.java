/*
 * Implements the session service over two stores: a PrefsAppStatus created and initialised here,
 * and a PrefsStore obtained from the service manager. Most getters return one store value
 * directly, often under a different name; for example, getStartTime is backed by the server time
 * and getVersionName by the events sample status. Writes go through SessionEventBuilderImpl, which
 * wraps one editor of each store and flushes both in commit.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.session;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.isolated.status.AppStatus;
import net.vallara.autopilot.core.serviceManager.service.isolated.status.PrefsAppStatus;
import net.vallara.autopilot.utils.AppInfoUtils;

public class SessionServiceImpl extends SessionServiceBase {

    /**
     * Obtained in shouldInit; getStartTime, getEndTime, getChannel and newEventBuilder use it
     * without null checks.
     */
    private PrefsStore configService;
    /**
     * Created fresh in shouldInit; it backs most getters and supplies the builder's store editor.
     */
    private AppStatus sessionStore;


    @Override
    public int getCount(boolean includeCurrent) {
        return sessionStore.getRefreshVersion(includeCurrent);
    }

    /**
     * The store is initialised first, and a failed init stops setup before the PrefsStore lookup;
     * both steps must succeed, since newEventBuilder dereferences both fields.
     */
    @Override
    protected boolean shouldInit() {
        sessionStore = new PrefsAppStatus();
        if (!sessionStore.init(context, getTopic(), getManager())) {
            return false;
        }

        configService = getService(PrefsStore.class);
        if (configService == null) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isFlagSet(boolean today) {
        return sessionStore.hasRefreshRequested(today);
    }

    @Override
    public SessionEventBuilder newEventBuilder() {
        return new SessionEventBuilderImpl(configService.edit(), sessionStore.edit());
    }

    @Override
    public long getStartTime() {
        return configService.getServerTime();
    }

    @Override
    public long getEndTime() {
        return configService.getServerTimeOffset();
    }

    /**
     * Seconds since the stored first-login timestamp; for example, a stored 10,000 ms with the
     * clock at 12,500 ms gives 2.5, and a stored 0 gives seconds since the Unix epoch.
     */
    @Override
    public double getDuration() {
        long startTime = sessionStore.getFirstLoginTimestamp();
        long endTime = System.currentTimeMillis();
        return (endTime - startTime)/1000d;
    }

    @Override
    public String getSessionId() {
        return sessionStore.getCachedFakeMainAppClose();
    }

    @Override
    public boolean isFirstLaunch() {
        return sessionStore.isRequestedToday();
    }

    @Override
    public long getLastLaunchTime() {
        return sessionStore.getLastRequestTimestamp();
    }

    @Override
    public boolean isForeground() {
        return sessionStore.isRtotShown();
    }

    @Override
    public boolean isNewSession() {
        return sessionStore.isActiveLoggedToday();
    }

    @Override
    public long getInstallTime() {
        return sessionStore.getLastFullUserPropertyReportTime();
    }

    @Override
    public long getUpdateTime() {
        return sessionStore.getLastRealTimeReportVersion();
    }

    @Override
    public String getVersionName() {
        return sessionStore.getEventsSampleStatus();
    }

    /**
     * True only when the stored code is below the installed app's version code; for example,
     * stored 41 with installed 42 gives true, while stored 42 gives false.
     */
    @Override
    public boolean isCurrentVersionEntered() {
        int lastVersionCode = sessionStore.getLastAppVersionCode();
		return lastVersionCode < AppInfoUtils.getVersionCode(context);
    }

    /**
     * A stored version code of zero or less counts as the first session.
     */
    @Override
    public boolean isFirstSession() {
        int lastVersionCode = sessionStore.getLastAppVersionCode();
		return lastVersionCode <= 0;
    }

    @Override
    public String getChannel() {
		return configService.getLastLaunchSdkVersion();
    }

    @Override
    public String getLastVersion() {
        return sessionStore.getIsolatedSdkVersionOfLastLaunch();
    }

    /**
     * Each instance wraps one editor from each store, taken when newEventBuilder is called;
     * setServerTimeOffset alone goes to the PrefsStore editor, and every other setter goes to the
     * AppStatus editor.
     */
    private static class SessionEventBuilderImpl implements SessionEventBuilder {
        private AppStatus.StatusEditor storeBuilder;
        private PrefsStore.PrefsEditor configBuilder;

        /**
         * The parameters arrive as config editor then store editor, the reverse of the field
         * declaration order.
         */
        private SessionEventBuilderImpl(PrefsStore.PrefsEditor configBuilder, AppStatus.StatusEditor storeBuilder) {
            this.storeBuilder = storeBuilder;
            this.configBuilder = configBuilder;
        }

        @Override
        public SessionEventBuilder setLastRealTimeReportVersion(int count) {
            storeBuilder.setLastRealTimeReportVersion(count);
            return this;
        }

        @Override
        public SessionEventBuilder setServerTimeOffset(long serverTimeOffset) {
            configBuilder.setServerTimeOffset(serverTimeOffset);
            return this;
        }

        @Override
        public SessionEventBuilder markActiveLoggedToday() {
            storeBuilder.markActiveLoggedToday();
            return this;
        }

        @Override
        public SessionEventBuilder setIsolatedSdkVersionOfLastLaunch(String sdkVersionLastLaunch) {
            storeBuilder.setIsolatedSdkVersionOfLastLaunch(sdkVersionLastLaunch);
            return this;
        }

        @Override
        public SessionEventBuilder setRefreshRequested(boolean isAfterFirstPeriod, boolean isInRoundTwo) {
            storeBuilder.setRefreshRequested(isAfterFirstPeriod, isInRoundTwo);
            return this;
        }

        @Override
        public SessionEventBuilder setCachedFakeMainAppClose(JsonObject fakeMainAppClose) {
            storeBuilder.setCachedFakeMainAppClose(fakeMainAppClose);
            return this;
        }

        @Override
        public SessionEventBuilder setLastFullUserPropertyReportTime(long loginTimestamp) {
            storeBuilder.setLastFullUserPropertyReportTime(loginTimestamp);
            return this;
        }

        @Override
        public SessionEventBuilder setLastAppVersionCode(int code) {
            storeBuilder.setLastAppVersionCode(code);
            return this;
        }

        @Override
        public SessionEventBuilder markRequestedToday() {
            storeBuilder.markRequestedToday();
            return this;
        }

        @Override
        public SessionEventBuilder clearActiveLoggedToday() {
            storeBuilder.clearActiveLoggedToday();
            return this;
        }

        @Override
        public SessionEventBuilder setEventsSampleStatus(String string) {
            storeBuilder.setEventsSampleStatus(string);
            return this;
        }

        @Override
        public SessionEventBuilder setRtotShown(boolean rtotShown) {
            storeBuilder.setRtotShown(rtotShown);
            return this;
        }

        @Override
        public SessionEventBuilder setSdkVersionOfFirstLogin(String sdkVersionRelease) {
            storeBuilder.setSdkVersionOfFirstLogin(sdkVersionRelease);
            return this;
        }

        /**
         * Both editors are flushed on every commit, whichever setters were called: the PrefsStore
         * editor through apply first, then the AppStatus editor through commit.
         */
        @Override
        public void commit() {
            configBuilder.apply();
            storeBuilder.commit();
        }
    }
}
