/*
 * Contract for one config. It reads typed values, each falling back to a default the caller
 * supplies. It also reads file sources and sets or removes values keyed by action.
 */
package net.vallara.autopilot;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ConfigStore {
    double getDouble(@NonNull String valueName, double defaultValue);
    boolean getBoolean(@NonNull String valueName, boolean defaultValue);
    @Nullable String getString(@NonNull String valueName, @Nullable String defaultValue);
    @Nullable FileSource getFileSource(@NonNull String valueName);

    /**
     * fraction may be null, which sets the action with no number.
     */
    void setValue(@NonNull String action, @Nullable Double fraction);
    void remove(@NonNull String action);

    /**
     * Result callback whose two methods are annotated to run on the main thread.
     */
    public interface Callback {
        @MainThread void onSuccess();
        @MainThread void onFailure();
    }
}
