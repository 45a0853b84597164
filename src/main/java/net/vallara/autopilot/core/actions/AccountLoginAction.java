/*
 * Handles an account login request. Each create call returns a new action whose handle reads the
 * account id from the args bundle, asks the service hub to log that account's topic in, and
 * returns a bundle with the outcome's enum name.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.AccountManager;
import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.Topic;

public class AccountLoginAction implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context appContext, ServiceHub serviceHub) {
        return new ServiceAction(appContext, serviceHub) {
            @Override
            public Bundle handle(Bundle args) {
                // A bundle is returned on every path, so the caller gets one even when the input
                // is missing.
                Bundle returnBundle = new Bundle();
                String accountId = null;
                if (args != null) {
                    accountId = args.getString("EXTRA_KEY_ACCOUNT_ID");

                }
                // A null args bundle, a missing id key and an empty id all report INTERNAL_ERROR,
                // and the hub is never called.
                if (TextUtils.isEmpty(accountId)) {
                    returnBundle.putString("EXTRA_KEY_LOGIN_RESULT", AccountManager.AccountError.INTERNAL_ERROR.name());
                } else {
                    AccountManager.AccountError result = getServiceManager().login(Topic.of(accountId));
                    // A null result from login is stored as a null string under the result key.
                    returnBundle.putString("EXTRA_KEY_LOGIN_RESULT", result != null ? result.name() : null);

                }
                return returnBundle;
            }

            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                return 0;
            }
        };
    }
}
