package net.vallara.autopilot.core.actions;

import android.content.Context;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager2;

/**
 * A new GdprUserSyncHandler is built per call; EditUserPropertyAction builds the same type.
 */
public class SetCustomerUserIdAction implements ActionFactory<ServiceAction> {

    @Override
    public ServiceAction create(Context appContext, ServiceManager2 serviceHub) {
        return new GdprUserSyncHandler(appContext, serviceHub);
    }
}
