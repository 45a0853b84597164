/*
 * Returns an account's topic status for a topic id under CALL_GET_TOPIC_STATUS. The action runs
 * synchronously. If an AssertionError is raised while the status is fetched, it is caught and its
 * message is returned under AUTOPILOT_ASSERT_ERROR instead, so the caller gets either the status
 * or the error, never both. An unknown account gives null, and a null request or a missing service
 * gives an empty Bundle.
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
import net.vallara.autopilot.utils.Logger;

public class TopicStatusHandlerFactory extends CachedServiceFactory<ServiceAction> {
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

                    // AssertionError is an Error, not an Exception, so the catch names it
                    // directly. Any other throwable still propagates.
                    try {
                        String topicId = request.getString("EXTRA_KEY_TOPIC_ID");
                        TopicConfigService topicConfigService = serviceGroup.getService(TopicConfigService.class);
                        if (topicConfigService != null) {
                            callback.putParcelable("CALL_GET_TOPIC_STATUS", topicConfigService.getTopicStatus(topicId));
                        }
                    } catch (AssertionError error) {
                        if (Logger.isEnabled()) {
                            // The stack trace is printed only when Logger is enabled. The message
                            // is returned either way and may be null.
                            error.printStackTrace();
                        }
                        callback.putString("AUTOPILOT_ASSERT_ERROR", error.getMessage());
                    }
                }
                return callback;
            }
        };
    }
}
