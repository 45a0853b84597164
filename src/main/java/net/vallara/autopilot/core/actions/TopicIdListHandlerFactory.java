/*
 * Passes the list under EXTRA_KEY_TOPIC_ID_LIST to removeAutoPreloadTopics on an account's
 * TopicConfigService. The action runs synchronously. It returns null on every path, matching
 * result type 1. A null request, an unknown account or a missing service skips the call.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

import java.util.ArrayList;

public class TopicIdListHandlerFactory extends CachedServiceFactory<ServiceAction> {
    @Override
    public ServiceAction createAction(Context context, ServiceHub registry) {

        return new ServiceAction(context, registry) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                return 1;
            }

            @Override
            public Bundle handle(Bundle request) {
                if (request != null) {
                    String accountId = request.getString("EXTRA_KEY_ACCOUNT_ID");
                    ServiceManager serviceGroup = getServiceManager().getService(Topic.of(accountId));

                    if (serviceGroup == null) {
                        return null;
                    }

                    TopicConfigService topicConfigService = serviceGroup.getService(TopicConfigService.class);
                    if (topicConfigService != null) {
                        // The list is read only after the service is known to exist. An absent key
                        // reaches removeAutoPreloadTopics as null.
                        ArrayList<String> list = request.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST");
                        topicConfigService.removeAutoPreloadTopics(list);
                    }

                }
                return null;
            }
        };
    }
}
