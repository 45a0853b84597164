/*
 * Starts a session on the hub's common services and ignores the args bundle and any account id. As
 * a CachedServiceFactory, the first create call builds the action and later calls return that same
 * instance, so the context and hub from the first call stay in use.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;

public class SessionStartAction extends CachedServiceFactory<ServiceAction> {
    @Override
    public ServiceAction createAction(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                SessionService sessionService = getServiceManager().getCommonService().getService(SessionService.class);
                // With no SessionService registered, the call does nothing and still returns null.
                if (sessionService != null) {
                    sessionService.startSession();
                }
                return null;
            }

            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                return 1;
            }
        };
    }
}
