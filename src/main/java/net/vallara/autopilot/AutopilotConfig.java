/*
 * Immutable settings passed to Autopilot.init: the application, an optional custom session
 * listener, the names of activities to ignore, and a flag for scheduled config refresh. Instances
 * come only from Builder. Builder sets just the application and the ignored list, so
 * sessionListener stays null and scheduleRefresh stays false. Init therefore takes its default
 * session tracking path.
 */
package net.vallara.autopilot;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public final class AutopilotConfig {
    private final Application application;
    private final SessionListener sessionListener;
    private final boolean scheduleRefresh;
    /**
     * May be null; getIgnoredActivities turns null into an empty list.
     */
    private final List<String> ignoredActivities;


    private AutopilotConfig(Application application, SessionListener sessionListener, List<String> ignoredActivities, boolean scheduleRefresh) {
        this.application = application;
        this.sessionListener = sessionListener;
        this.ignoredActivities = ignoredActivities;
        this.scheduleRefresh = scheduleRefresh;
    }

    public SessionListener getSessionListener() {
        return sessionListener;
    }

    public boolean isScheduleRefresh() {
        return scheduleRefresh;
    }

    public Application getApplication() {
        return application;
    }

    public List<String> getIgnoredActivities() {
        // Returns the stored list itself, not a copy. Null becomes the immutable empty list.
        return ignoredActivities != null ? ignoredActivities : Collections.<String>emptyList();
    }

    public static final class Builder {
        private SessionListener sessionListener;
        private boolean scheduleRefresh;
        private Application application;
        private List<String> ignoredActivities;

        /**
         * ignoredActivities may be null. The application is what init later uses for its context
         * and for lifecycle callbacks.
         */
        public Builder(@NonNull Application application, @Nullable List<String> ignoredActivities) {
            this.application = application;
            this.ignoredActivities = ignoredActivities;
        }

        public AutopilotConfig build() {
            return new AutopilotConfig(application, sessionListener, ignoredActivities, scheduleRefresh);
        }
    }
}
