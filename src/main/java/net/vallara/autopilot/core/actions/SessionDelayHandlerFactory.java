/*
 * Reports the session end delay from the common group's AccountInfo, multiplied by 1000, in a new
 * Bundle under EXTRA_GET_SESSION_END_DELAY. The action runs synchronously.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;

public class SessionDelayHandlerFactory implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context context, ServiceHub registry) {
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
                // The request is never read, so a null request is accepted.
                Bundle callback = new Bundle();
                ServiceManager commonManager = registry.getCommonService();

                AccountInfo accountInfo = commonManager.getService(AccountInfo.class);
                // Without AccountInfo the empty Bundle is returned, never null, so callers must
                // check for the key.
                if (accountInfo != null) {
                    // For example, a stored delay of 30 becomes 30000.
                    long sessionEndDelay = accountInfo.getSessionEndDelay() * 1000;
                    callback.putLong("EXTRA_GET_SESSION_END_DELAY", sessionEndDelay);
                }
                return callback;
            }
        };
    }
}
