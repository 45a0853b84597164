/*
 * Receives an OccasionActionImpl carried in the request, records it as an occasion event in the
 * account's EventLogService, and then registers it as a listener with that account's
 * OccasionActionStore. The action runs synchronously. The account group is resolved first, and a
 * missing group returns before the action is read from the Bundle. The two services are optional
 * and handled separately, so a group that lacks one still gets the other step. Every path returns
 * null, which matches result type 1.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.OccasionActionImpl;
import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionActionStore;
import net.vallara.autopilot.utils.Assertions;

public class OccasionEventHandlerFactory extends CachedServiceFactory<ServiceAction> {
    @Override
    public ServiceAction createAction(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public Bundle handle(Bundle request) {
                if (request != null) {
                    // Set before getParcelable so the Bundle can rebuild the OccasionActionImpl.
                    request.setClassLoader(OccasionActionImpl.class.getClassLoader());
                    String accountId = request.getString("EXTRA_KEY_ACCOUNT_ID");
                    ServiceManager serviceGroup = getServiceManager().getService(Topic.of(accountId));
                    if (serviceGroup == null) {
                        return null;
                    }

                    OccasionActionImpl action = request.getParcelable("EXTRA_KEY_ACTION");
                    if (action != null) {
                        EventLogService logService = serviceGroup.getService(EventLogService.class);
                        if (logService != null) {
                            // The event is built from the same action instance that is registered
                            // below, and logging happens before registration.
                            logService.logEvent(AutopilotEvent.newOccasionEventBuilder(action).build());
                        }

                        OccasionActionStore occasionActionStore = serviceGroup.getService(OccasionActionStore.class);
                        if (occasionActionStore != null) {
                            occasionActionStore.registerOccasionListener(action);
                        }
                    } else {
                        // A null action is reported as a bug instead of being logged or
                        // registered, and the result is still null.
                        Assertions.reportBug(getContext(), "Action should not be null");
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
