/*
 * Looks up an account's TopicConfigService and calls preloadTopic with the topic id from the
 * request. The action runs synchronously. Nothing is returned on any path. A null request, an
 * unknown account or a missing service skips the call.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

public class TopicConfigClearHandlerFactory implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                // Result type 1 matches a handle that returns null on every path.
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
                        // The id is passed on as read, so an absent EXTRA_KEY_TOPIC_ID reaches
                        // preloadTopic as null.
                        String topicId = request.getString("EXTRA_KEY_TOPIC_ID");
                        topicConfigService.preloadTopic(topicId);
                    }
                }
                return null;
            }
        };
    }
}
