/*
 * A service manager that ServiceHub initializes once with Topic.DEFAULT and shares across all
 * accounts. Services load automatically, and a lookup for a missing service or module reports an
 * assertion and returns null.
 */
package net.vallara.autopilot.core.serviceManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.utils.Assertions;

public class ServiceRegistry extends AbstractServiceManager {

    public void init(@NonNull Context context, @NonNull Topic topic) {
        // The registry passes itself as the registry argument, so its own lookups resolve against
        // itself.
        super.init(context, topic, this);

    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    @Override
    @Nullable
    public <T extends ManagedService> T getService(@NonNull Class<T> clazz) {
        ManagedService service = findService(clazz);
        if (service == null) {
            Assertions.reportAssertion(getContext(), clazz.getSimpleName() + " not exist!");
        }
        // This is an unchecked cast of whatever findService returns for the class, which may be
        // null.
        return (T) service;
    }

    @Override
    @Nullable
    public <T extends CacheableService> T getModule(@NonNull Class<T> clazz) {
        CacheableService module = findModule(clazz);
        if (module == null) {
            Assertions.reportAssertion(getContext(), clazz.getSimpleName() + " not exist!");
        }
        return (T) module;
    }

    @Override
    protected boolean onInitialized() {
        return true;
    }
}
