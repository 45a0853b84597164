/*
 * Runs a one-time step the first time a PrefsStore is available. It may push retry count 1006 to
 * every account whose config is enabled, and then it marks the framework fetch as done in
 * PrefsStore. The action runs synchronously. Both PrefsStore and DeviceSession come from the
 * common service group. Once the mark is stored, later calls do nothing beyond the debug log.
 * Every path returns null.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.utils.Logger;

public class RemoteConfigFrameworkHandlerFactory implements ActionFactory<ServiceAction> {
    @Override
    public ServiceAction create(Context context, ServiceHub registry) {
        return new ServiceAction(context, registry) {
            @Override
            public boolean isSynchronous() {
                return true;
            }

            @Override
            public int getResultType() {
                return 1;
            }

            @Override
            public Bundle handle(Bundle request) {
                Logger.debug("Autopilot-Fetch-FRAMEWORK", "CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK GET ");
                ServiceManager commonManager = getServiceManager().getCommonService();
                PrefsStore prefsStore = commonManager.getService(PrefsStore.class);
                if (prefsStore == null) {
                    return null;
                }
                // The notification happens at most once per stored mark, because the mark is set
                // below on every path that passes this check.
                if (!prefsStore.isFrameworkFetched()) {
                    DeviceSession deviceSession = commonManager.getService(DeviceSession.class);
                    if (deviceSession == null) {
                        // Returning here also skips the mark, so the check runs again on the next
                        // call.
                        return null;
                    }
                    String userId = deviceSession.getClientInfo().getCountryCode();
                    // Accounts are notified only when getCountryCode is non-empty, but the fetch
                    // is marked either way. With an empty value, the chance to notify is not taken
                    // again on later calls.
                    if (!TextUtils.isEmpty(userId)) {
                        notifyRefreshers();
                    }
                    prefsStore.edit().markFrameworkFetched().apply();

                }
                return null;
            }

            // Each account group is visited. Groups without a ConfigService, or whose config fails
            // checkEnabled(false), are skipped, and a group without an IsolatedService is passed
            // over.
            private void notifyRefreshers() {
                for (ServiceManager accountManager : getServiceManager().getAllServices()) {
                    ConfigService config = accountManager.getService(ConfigService.class);
                    if (config == null) {
                        continue;
                    }

                    if (!config.getConfig().checkEnabled(false)) {
                        continue;
                    }
                    IsolatedService isolatedService = accountManager.getService(IsolatedService.class);
                    if (isolatedService != null) {
                        isolatedService.setRetryCount(1006);
                    }
                }
            }
        };
    }
}
