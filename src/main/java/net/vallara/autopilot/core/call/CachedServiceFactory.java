/*
 * Builds one action per factory instance using double-checked locking. The volatile field lets
 * later callers skip the lock, and the second null check inside the lock stops two racing threads
 * from both calling createAction. The context and hub from the first call are kept, and later
 * arguments are ignored.
 */
package net.vallara.autopilot.core.call;

import android.content.Context;

import net.vallara.autopilot.core.serviceManager.ServiceHub;

public abstract class CachedServiceFactory<T extends ServiceAction> implements ActionFactory<T> {

    private volatile T cachedInstance;

    public abstract T createAction(Context appContext, ServiceHub serviceHub);

    @Override
    public final T create(Context appContext, ServiceHub serviceHub) {
        if (cachedInstance != null) {
            return cachedInstance;
        }
        synchronized (this) {
            if (cachedInstance == null) {
                cachedInstance = createAction(appContext, serviceHub);
            }
        }
        return cachedInstance;
    }
}
