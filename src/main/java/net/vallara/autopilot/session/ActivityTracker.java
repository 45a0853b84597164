/*
 * Turns activity start and stop callbacks into calls to SessionProvider's URI through
 * ProviderUtils, which feed session tracking. Each started or stopped activity is sent under a
 * start or stop method with a name unique to that instance, unless its class name is excluded.
 * Created, resumed, paused, saved and destroyed events are ignored.
 */
package net.vallara.autopilot.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.List;

import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ProviderUtils;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private HashSet<String> excludedClassNames;

    public ActivityTracker(List<String> excludedClassNames) {
        // Copied into a set so each callback's lookup takes constant time; duplicate names
        // collapse into one.
        this.excludedClassNames = new HashSet<>(excludedClassNames);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

        String activityClassName = activity.getClass().getName();
        String activityNameUnique = getAcitivityNameUnique(activity);
        Logger.debug("AutopilotActivityLifecycleCallbacks", "onActivityStart()  activity name = " + activityClassName);
        // Exclusion matches the plain class name, so excluding a class skips every instance of it.
        if (excludedClassNames.contains(activity.getClass().getName())) {
            Logger.debug("AutopilotActivityLifecycleCallbacks", "onActivityStarted() mActivityClassNames contain this activity name = " + activityNameUnique);
            return;
        }

        Bundle extras = new Bundle();
        // The unique name lets the session side count two live instances of the same class
        // separately.
        extras.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityNameUnique);
        ProviderUtils.callProvider(activity, SessionProvider.getAuthorityUri(activity),
                "CALL_SESSION_ON_ACTIVITY_START", null, extras);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

        String activityClassName = activity.getClass().getName();
        String activityNameUnique = getAcitivityNameUnique(activity);
        Logger.debug("AutopilotActivityLifecycleCallbacks", "onActivityStopped()  activity name = " + activityClassName);
        if (excludedClassNames.contains(activity.getClass().getName())) {
            Logger.debug("AutopilotActivityLifecycleCallbacks", "onActivityStopped() mActivityClassNames contain this activity name = " + activityNameUnique);
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("EXTRA_SESSION_ACTIVITY_CLASS_UNIQUE_NAME", activityNameUnique);
        // Same payload as the start call, so the start and stop of one instance carry equal names
        // and cancel out in the session's active set.
        ProviderUtils.callProvider(activity, SessionProvider.getAuthorityUri(activity),
                "CALL_SESSION_ON_ACTIVITY_STOP", null, extras);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private static String getAcitivityNameUnique(Activity activity) {
        // Builds the class name, "@", then the identity hash in hex; for example, an identity hash
        // of 255 gives "...@ff". The name stays the same for the object's lifetime.
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }
}
