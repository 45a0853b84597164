/*
 * Contract for a scheduler whose only method, now deprecated, configures it with a schedule URL
 * and returns a Scheduler.
 */
package net.vallara.autopilot;

import android.content.Context;

import androidx.annotation.NonNull;

public interface Scheduler {
    @Deprecated
    Scheduler configure(@NonNull Context ctx, @NonNull String scheduleUrl);
}
