/*
 * Fetches a topic variation from an account's TopicConfigService, using a topic id and the value
 * under EXTRA_KEY_OBJECT_ID, and returns it as a Parcelable under EXTRA_KEY_TOPIC_CONFIG. The
 * action runs synchronously. An unknown account gives null, while a null request or a missing
 * service gives an empty Bundle, so callers must handle both.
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

public class TopicConfigHandlerFactory extends CachedServiceFactory<ServiceAction> {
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
                    ServiceManager serviceGroup = getServiceManager().getService(Topic.of(accountId));

                    if (serviceGroup == null) {
                        return null;
                    }

                    String topicId = request.getString("EXTRA_KEY_TOPIC_ID");
                    // Both ids are passed on as read, and either may be null when its key is
                    // absent.
                    String fingerprint = request.getString("EXTRA_KEY_OBJECT_ID");
                    TopicConfigService topicConfigService = serviceGroup.getService(TopicConfigService.class);
                    if (topicConfigService != null) {
                        // Whatever getVariation returns is stored, so the key can be present with
                        // a null value.
                        callback.putParcelable("EXTRA_KEY_TOPIC_CONFIG", topicConfigService.getVariation(topicId, fingerprint));
                    }
                }
                return callback;
            }
        };
    }
}
