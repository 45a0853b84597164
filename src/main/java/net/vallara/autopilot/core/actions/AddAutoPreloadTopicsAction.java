/*
 * Adds topic ids to one account's auto-preload list. The action finds the account's ServiceManager
 * in the hub, gets its TopicConfigService and passes it the string list from args. Because the
 * factory extends CachedServiceFactory, one action instance is built and then reused for every
 * call.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.CachedServiceFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;

public class AddAutoPreloadTopicsAction extends CachedServiceFactory<ServiceAction> {

    @Override
    public ServiceAction createAction(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                if (args != null) {
                    String accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                    // The id is not checked here, so a missing key passes null to Topic.of, and
                    // when no manager is found the call ends quietly.
                    ServiceManager serviceManager = getServiceManager().getService(Topic.of(accountId));
                    if (serviceManager == null) {
                        return null;
                    }

                    TopicConfigService topicConfigService = serviceManager.getService(TopicConfigService.class);
                    if (topicConfigService != null) {
                        // A missing list key makes getStringArrayList return null, which is passed
                        // on unchanged.
                        topicConfigService.addAutoPreloadTopics(args.getStringArrayList("EXTRA_KEY_TOPIC_ID_LIST"));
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
                // Every path returns null, and the result type is 1, as in the other shown actions
                // that return no bundle.
                return 1;
            }
        };
    }
}
