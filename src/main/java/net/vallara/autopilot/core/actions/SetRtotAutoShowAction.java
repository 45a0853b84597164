/*
 * Turns automatic popup showing on or off for one account. handle finds the account's
 * ServiceManager, reads a boolean from args and passes it to the account's PopupServiceBase. Its
 * isSynchronous returns false, and it is the only action in these files that does.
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

public class SetRtotAutoShowAction implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                if (args != null) {
                    String accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");
                    // A missing id reaches Topic.of as null, and when no manager is found nothing
                    // changes.
                    ServiceManager serviceManager = getServiceManager().getService(Topic.of(accountId));
                    if (serviceManager == null) {
                        return null;
                    }

                    // A missing key reads as false, so the request then disables auto-show.
                    boolean isAutoShow = args.getBoolean("EXTRA_KEY_RTOT_IS_AUTO_SHOW");
                    PopupServiceBase popupService = serviceManager.getService(PopupServiceBase.class);
                    // Without a PopupServiceBase for the account, the call does nothing and still
                    // returns null.
                    if (popupService != null) {
                        popupService.setEnabled(isAutoShow);
                    }
                }
                return null;
            }

            @Override
            public boolean isSynchronous() {
                return false;
            }

            @Override
            public int getResultType() {
                return 1;
            }
        };
    }
}
