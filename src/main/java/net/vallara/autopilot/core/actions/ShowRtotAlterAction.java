/*
 * Asks one account's PopupServiceBase to show its popup right away. handle finds the account's
 * ServiceManager in the hub, calls showPopup on the popup service if there is one, and returns
 * null on every path.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.popup.PopupServiceBase;

public class ShowRtotAlterAction implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                // Unlike the other per-account actions, null args do not stop the call here.
                String accountId = null;
                if (args != null) {
                    accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                }
                // With null args or a missing key, the lookup still runs with a null id, and the
                // outcome then depends on Topic.of and the hub.
                ServiceManager serviceManager = getServiceManager().getService(Topic.of(accountId));
                if (serviceManager == null) {
                    return null;
                }

                PopupServiceBase popupService = serviceManager.getService(PopupServiceBase.class);
                // A missing popup service means nothing is shown.
                if (popupService != null) {
                    popupService.showPopup();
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
