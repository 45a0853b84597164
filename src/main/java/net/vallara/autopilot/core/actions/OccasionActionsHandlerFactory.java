/*
 * Answers a query for the occasion actions that one account's OccasionActionStore holds for a
 * trigger key and an occasion type. The action runs synchronously. The list comes back in a new
 * Bundle under CALL_GET_OCCASION_ACTIONS_TEST_NOW. The caller gets null only when the account
 * group is missing. It gets an empty Bundle when the request is null, the trigger key is absent or
 * the store is missing.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.occasion.OccasionActionStore;
import net.vallara.autopilot.utils.Assertions;

import java.util.ArrayList;

public class OccasionActionsHandlerFactory extends CachedServiceFactory<ServiceAction> {
    @Override
    public ServiceAction createAction(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                return 0;
            }

            @Override
            public Bundle handle(Bundle request) {
                Bundle callback = new Bundle();
                if (request != null) {
                    String accountId = request.getString("EXTRA_KEY_ACCOUNT_ID");
                    // The group is looked up through the registry passed to createAction, not
                    // through getServiceManager().
                    ServiceManager serviceGroup = registry.getService(Topic.of(accountId));

                    if (serviceGroup == null) {
                        return null;
                    }
                    String triggerKey = request.getString("EXTRA_KEY_TRIGGER_KEY");
                    if (triggerKey == null) {
                        // A missing trigger key is reported through Assertions.reportBug, and the
                        // empty callback is still returned.
                        Assertions.reportBug(getContext(), "TriggerKey could not be null.");
                    } else {
                        // getInt gives 0 when the key is absent, so a request without a type
                        // queries type 0.
                        int occasionType = request.getInt("EXTRA_KEY_OCCASION_TYPE");
                        OccasionActionStore occasionActionStore = serviceGroup.getService(OccasionActionStore.class);
                        if (occasionActionStore != null) {
                            // The store's result is copied into a new ArrayList because
                            // putParcelableArrayList only accepts an ArrayList.
                            callback.putParcelableArrayList("CALL_GET_OCCASION_ACTIONS_TEST_NOW",
                                    new ArrayList<>(occasionActionStore.getOccasionActions(triggerKey, occasionType)));
                        }
                    }
                }
                return callback;
            }
        };
    }
}
