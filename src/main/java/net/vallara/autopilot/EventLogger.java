/*
 * Contract for logging named events, optionally with a numeric value, and for flushing them.
 */
package net.vallara.autopilot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EventLogger {
    void flush();
    void logEvent(@NonNull String event);
    void logEvent(@NonNull String event, @Nullable Double value);
}
