/*
 * Builds a ServiceAction bound to the given context and service hub.
 */
package net.vallara.autopilot.core.call;

import android.content.Context;

import net.vallara.autopilot.core.serviceManager.ServiceHub;

public interface ActionFactory<T extends ServiceAction> {
    T create(Context appContext, ServiceHub serviceHub);
}
