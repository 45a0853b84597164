/*
 * Sets one integer audience property for an account. handle finds the account's ServiceManager
 * through the hub passed to create, reads the name and int value from args, and writes them
 * through ConfigService's editor, applying at once. A new action is built on each create call.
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

public class SetAudienceIntPropertyAction implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                if (args != null) {
                    String accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                    ServiceManager serviceManager = serviceHub.getService(Topic.of(accountId));
                    // When the hub finds no manager for the id, including a null id from a missing
                    // key, the call returns without writing.
                    if (serviceManager == null) {
                        return null;
                    }

                    String key = args.getString("EXTRA_KEY_PROPERTY_NAME");
                    // A missing value key reads as 0, which is then written as 0.0.
                    int value = args.getInt("EXTRA_KEY_PROPERTY_VALUE");
                    ConfigService configService = serviceManager.getService(ConfigService.class);
                    if (configService != null) {
                        configService.getEditor()
                                .putDouble(key, (double) value)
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
