/*
 * Builds a synchronous service action that tells the session service the app entered the
 * foreground. Unlike the end and background actions it takes no duration, so the incoming bundle
 * is not read at all.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;

public class SessionEnterForegroundAction extends CachedServiceFactory<ServiceAction> {

    @Override
    public ServiceAction createAction(Context context, ServiceHub lifeCycleServiceManager) {
        return new ServiceAction(context, lifeCycleServiceManager) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public Bundle handle(Bundle data) {
                SessionService sessionService = getServiceManager().getCommonService().getService(SessionService.class);
                // A null service lookup makes the action a no-op; the handler returns null in
                // every case.
                if (sessionService != null) {
                    sessionService.enterForeground();
                }

                return null;

            }

            @Override
            public int getResultType() {
                return 1;
            }
        };
    }

}
