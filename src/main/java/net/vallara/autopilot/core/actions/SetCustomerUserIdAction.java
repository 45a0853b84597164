/*
 * Maps the customer user id call to a new GdprUserSyncHandler on each create, which is the same
 * handler type EditUserPropertyAction builds.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;

public class SetCustomerUserIdAction implements ActionFactory<ServiceAction> {

    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new GdprUserSyncHandler(appContext, serviceHub);
    }
}
