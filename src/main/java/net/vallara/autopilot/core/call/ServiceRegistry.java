/*
 * Resolves an action name to a ServiceAction. The static block fills the handlers map through
 * ActionRegistrar the first time the class is used, so the table is complete before invoke runs.
 */
package net.vallara.autopilot.core.call;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;

import net.vallara.autopilot.core.serviceManager.ServiceHub;

public class ServiceRegistry {
    private static final HashMap<String, ActionFactory<?>> handlers = new HashMap<>();

    static {
        /* Register services. */
        ActionRegistrar.registerAll();
    }

    static <T extends ServiceAction> void register(String name, ActionFactory<T> factory) {
        handlers.put(name, factory);
    }

    /**
     * An unknown name returns null rather than throwing, so callers must check before calling
     * handle. Whether the action is new or cached depends on its factory.
     */
    public static ServiceAction invoke(Context appContext, ServiceHub serviceManager, @NonNull String action) {
        ActionFactory<?> factory = handlers.get(action);
        if (factory != null) {
            return factory.create(appContext, serviceManager);
        }

        return null;
    }
}
