/*
 * Builds a synchronous service action that marks the session as backgrounded. It passes an
 * optional duration in milliseconds, read from the request bundle, to the session service found
 * through the service hub.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;

public class SessionEnterBackgroundAction extends CachedServiceFactory<ServiceAction> {


    @Override
    public ServiceAction createAction(Context context, ServiceHub lifeCycleServiceManager) {
        return new ServiceAction(context, lifeCycleServiceManager) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public Bundle handle(Bundle data) {
                // A missing bundle and a missing key both fall back to 0 rather than failing, so
                // enterBackground is reached whenever the service exists.
                long extraTime = (data != null) && data.containsKey("EXTRA_KEY_SESSION_DURATION_IN_MILLIS") ? data.getLong("EXTRA_KEY_SESSION_DURATION_IN_MILLIS") : 0;
                SessionService sessionService = getServiceManager().getCommonService().getService(SessionService.class);
                // The service lookup may return null; then nothing happens, and the handler
                // returns null just as on the success path.
                if (sessionService != null) {
                    sessionService.enterBackground(extraTime);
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
