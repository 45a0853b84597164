/*
 * Maps a variation name to a topic tag through an account's TopicConfigService and returns the tag
 * under EXTRA_KEY_TOPIC_ID. The action runs synchronously. An unknown account gives null, and a
 * null request or a missing service gives an empty Bundle.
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

public class TopicIdHandlerFactory extends CachedServiceFactory<ServiceAction> {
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
                    // The group comes from the registry captured when the action was created, not
                    // from getServiceManager().
                    ServiceManager serviceGroup = registry.getService(Topic.of(accountId));

                    if (serviceGroup == null) {
                        return null;
                    }

                    String variationName = request.getString("EXTRA_KEY_VARIATION_NAME");
                    TopicConfigService topicConfigService = serviceGroup.getService(TopicConfigService.class);
                    if (topicConfigService != null) {
                        // The tag is stored even when it is null, so a present key does not mean a
                        // tag was found.
                        String topicId = topicConfigService.getTopicTag(variationName);
                        callback.putString("EXTRA_KEY_TOPIC_ID", topicId);
                    }
                }
                return callback;
            }
        };
    }
}
