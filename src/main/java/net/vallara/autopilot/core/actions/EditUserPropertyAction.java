/*
 * Maps the user-property edit call to a GdprUserSyncHandler. Since the class implements
 * ActionFactory directly, each create call builds a new handler.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;

public class EditUserPropertyAction implements ActionFactory<ServiceAction> {

    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new GdprUserSyncHandler(appContext, serviceHub);
    }
}
