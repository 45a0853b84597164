/*
 * Forwards each session event to AutopilotProvider as a call with its own method name. End and
 * background calls also carry a duration in milliseconds. The start time kept here is used only
 * for the background duration.
 */
package net.vallara.autopilot.session;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.AutopilotProvider;
import net.vallara.autopilot.utils.ProviderUtils;

public final class SessionReporter implements SessionListener {

    /**
     * Zero until onSessionStart, and zero again after onSessionEnd.
     */
    private long sessionStartMillis = 0;

    private Context context;

    public SessionReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onSessionStart() {
        sessionStartMillis = System.currentTimeMillis();

        Bundle extras = new Bundle();
        ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_SESSION_START", null, extras);
    }

    @Override
    public void onSessionEnd(long duration) {
        sessionStartMillis = 0;

        Bundle extras = new Bundle();
        // The duration is passed through as the caller gives it; it is not measured here.
        extras.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", duration);
        ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_SESSION_END", null, extras);
    }

    @Override
    public void onEnterBackground() {
        // Measured from onSessionStart; for example, a start at 1,000,000 and a background at
        // 1,045,000 send 45,000.
        long duration = System.currentTimeMillis() - sessionStartMillis;
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS", duration);
        ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_SESSION_ENTER_BACKGROUND", null, bundle);
    }

    @Override
    public void onEnterForeground() {
        Bundle bundle = new Bundle();
        ProviderUtils.callProvider(context, AutopilotProvider.getAuthorityUri(context), "CALL_SESSION_ENTER_FOREGROUND", null, bundle);
    }
}
