/*
 * Contract for a manager that holds a topic's services and modules, can delegate to a parent
 * manager and is torn down by destroy; lookups return null when nothing is found.
 */
package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ServiceManager {

    void init(@NonNull Context context, @NonNull Topic topic, @NonNull ServiceManager parentManager);

    @Nullable
    <T extends ManagedService> T getService(@NonNull Class<T> clz);

    @Nullable
    <T extends CacheableService> T getModule(@NonNull Class<T> clz);

    void destroy();
}
