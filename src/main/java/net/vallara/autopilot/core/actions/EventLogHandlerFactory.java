/*
 * Takes an AutopilotEvent carried in the request Bundle and passes it to the EventLogService of
 * the account named by EXTRA_KEY_ACCOUNT_ID. The action runs synchronously. The account group is
 * looked up before the event is read from the Bundle, so an unknown account ends the call early.
 * Every path returns null, which matches result type 1.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;

public class EventLogHandlerFactory extends CachedServiceFactory<ServiceAction> {
    @Override
    public ServiceAction createAction(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public Bundle handle(Bundle request) {
                if (request != null) {
                    // The class loader has to be set before getParcelable; without it the Bundle
                    // cannot rebuild the AutopilotEvent it carries.
                    request.setClassLoader(AutopilotEvent.class.getClassLoader());
                    String accountId = request.getString("EXTRA_KEY_ACCOUNT_ID");
                    ServiceManager serviceGroup = getServiceManager().getService(Topic.of(accountId));
                    if (serviceGroup == null) {
                        return null;
                    }

                    AutopilotEvent event = request.getParcelable("EXTRA_KEY_EVENT");
                    if (event == null) {
                        // A missing event ends the call quietly, with nothing logged or reported.
                        return null;
                    }

                    EventLogService logService = serviceGroup.getService(EventLogService.class);
                    // If the group has no EventLogService, the event is dropped without any
                    // report.
                    if (logService != null) {
                        logService.logEvent(event);
                    }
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
