/*
 * Applies a user id change and a GDPR state change from a request Bundle to the shared
 * DeviceSession. On certain transitions it also pushes a retry count to the IsolatedService of
 * each account. handle gets the DeviceSession from the common service group and then runs
 * applyUserId before applyGdprState. Each step does nothing unless its own key is present, so one
 * request may carry either change, both or neither. Each step commits through the session editor
 * before it notifies accounts, and every path returns null.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.utils.Logger;

class GdprUserSyncHandler extends ServiceAction {

    public GdprUserSyncHandler(Context context, ServiceHub serviceManager) {
        super(context, serviceManager);
    }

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
        if (request == null) {
            return null;
        }

        ServiceManager commonManager = getServiceManager().getCommonService();
        DeviceSession deviceSession = commonManager.getService(DeviceSession.class);
        if (deviceSession == null) {
            return null;
        }
        // Each helper reads the old value from getClientInfo before it commits the new one, so its
        // transition check sees the state from before this request.
        applyUserId(request, deviceSession);
        applyGdprState(request, deviceSession);

        return null;
    }

    private void applyGdprState(@NonNull Bundle request, DeviceSession deviceSession) {
        if (!request.containsKey("EXTRA_KEY_GDPR_STATE_VALUE")) {
            return;
        }
        boolean gdprState = request.getBoolean("EXTRA_KEY_GDPR_STATE_VALUE");
        Logger.debug("Autopilot-GDPR", "GDPR new status is :" + gdprState);

        // This is read before the commit below, so the check compares against the old value. Any
        // previous value other than 1 counts as not on. For example, previous 2 and new true
        // notifies; previous 1 and new true does not; new false never notifies.
        int previousState = deviceSession.getClientInfo().getSegment();
        // stored as 1 when the state is on, 2 when it is off
        deviceSession.getEditor().setGdprStatus(gdprState ? 1 : 2).commit();
        if (previousState != 1 && gdprState) {
            // state was switched on, request a config fetch
            notifyConfigChanged();
        }
    }

    private void applyUserId(Bundle request, DeviceSession deviceSession) {
        if (!request.containsKey("EXTRA_KEY_CUSTOMER_USERID_VALUE")) {
            return;
        }
        // The current value comes from getCountryCode and is captured before the new id is
        // committed with setInstallationId.
        String currentUserId = deviceSession.getClientInfo().getCountryCode();
        String userId = request.getString("EXTRA_KEY_CUSTOMER_USERID_VALUE");
        deviceSession.getEditor().setInstallationId(userId).commit();
        // Only the change from empty to non-empty notifies. For example, "" then "u1" sets 1010 on
        // every IsolatedService, while "u1" then "u2", or any value then null, is only stored.
        if (TextUtils.isEmpty(currentUserId) && !TextUtils.isEmpty(userId)) {
            // a user id became available, notify every account
            for (ServiceManager accountManager : getServiceManager().getAllServices()) {
                IsolatedService isolatedService = accountManager.getService(IsolatedService.class);
                if (isolatedService != null) {
                    isolatedService.setRetryCount(1010);
                }
            }
        }
    }

    /**
     * Visits every account group and sets retry count 1008 only where a ConfigService exists and
     * checkEnabled(false) passes. Groups missing either ConfigService or IsolatedService are
     * skipped.
     */
    private void notifyConfigChanged() {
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
                isolatedService.setRetryCount(1008);
            }
        }
    }
}
