/*
 * Base class for every registered action. It holds the context and service hub given at
 * construction, which subclasses reach through getContext and getServiceManager, and it declares
 * handle and the two flags each action must supply.
 */
package net.vallara.autopilot.core.call;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.serviceManager.ServiceHub;

public abstract class ServiceAction {
    @NonNull
    private final Context context;
    @NonNull
    private final ServiceHub serviceHub;

    public ServiceAction(@NonNull Context context, @NonNull ServiceHub serviceHub) {
        this.context = context;
        this.serviceHub = serviceHub;
    }

    @NonNull
    protected Context getContext() {
        return context;
    }

    public abstract Bundle handle(Bundle args);

    public abstract boolean isSynchronous();

    public abstract int getResultType();

    /**
     * Returns the ServiceHub, and actions get per-account ServiceManager objects from it through
     * getService(Topic.of(id)).
     */
    @NonNull
    public ServiceHub getServiceManager() {
        return serviceHub;
    }
}
