/*
 * Sets one string audience property for an account. handle finds the account's ServiceManager in
 * the hub, reads the property name and value from args, and writes them through ConfigService's
 * editor, applying at once. A new action is built on each create call.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;

public class SetAudienceStringPropertyAction implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                if (args != null) {
                    String accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                    ServiceManager serviceManager = getServiceManager().getService(Topic.of(accountId));
                    // A missing id reaches Topic.of as null, and when no manager is found nothing
                    // is written.
                    if (serviceManager == null) {
                        return null;
                    }

                    String key = args.getString("EXTRA_KEY_PROPERTY_NAME");
                    // A missing value key, or a non-string value, reads as null and is passed to
                    // putString as is.
                    String value = args.getString("EXTRA_KEY_PROPERTY_VALUE");
                    ConfigService configService = serviceManager.getService(ConfigService.class);
                    if (configService != null) {
                        // One editor and one apply per request, so each call commits a single
                        // property, and a missing ConfigService skips the write.
                        configService.getEditor()
                                .putString(key, value)
                                .apply();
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
