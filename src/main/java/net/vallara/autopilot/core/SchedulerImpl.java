package net.vallara.autopilot.core;

import android.content.Context;

import androidx.annotation.NonNull;

import net.vallara.autopilot.Scheduler;
import net.vallara.autopilot.utils.ProviderUtils;

/**
 * Turns on the scheduled refresh of the remote config.
 */
public class SchedulerImpl implements Scheduler {
    private final Context context;

    public SchedulerImpl(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The refresh runs on the schedule of the SDK's own config, so scheduleUrl is not used.
     */
    @Deprecated
    @Override
    public Scheduler configure(@NonNull Context ctx, @NonNull String scheduleUrl) {
        ProviderUtils.callProviderAsync(context, AutopilotProvider.getAuthority(context),
                "CALL_ENABLE_SCHEDULE_REFRESH_CONFIG", null, null);
        return this;
    }
}
