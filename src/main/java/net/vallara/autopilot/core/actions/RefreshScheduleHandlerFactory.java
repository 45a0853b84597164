/*
 * Starts, once per process, a repeating task that sets retry count 1007 on the current account's
 * IsolatedService. The action runs synchronously. The static refreshScheduled flag is shared by
 * every action this factory creates, so only the first successful call schedules; later calls just
 * log and return null. The period comes from the default account's AccountInfo, while each run
 * targets whichever group getCurrentService returns at that moment.
 */
package net.vallara.autopilot.core.actions;

import android.content.Context;
import android.os.Bundle;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.call.ActionFactory;
import net.vallara.autopilot.core.call.ServiceAction;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.ServiceHub;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.utils.Logger;

public class RefreshScheduleHandlerFactory implements ActionFactory<ServiceAction> {
    /**
     * Static, so it outlives each action instance. It is set only after TaskRunner.schedule
     * returns and is never reset in this class.
     */
    private static boolean refreshScheduled = false;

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
                Logger.debug("Autopilot-Fetch", "Enable schedule refresh config.");
                if (refreshScheduled) {
                    return null;
                }
                AccountInfo defaultAccountInfo = getServiceManager().getDefaultService().getService(AccountInfo.class);
                if (defaultAccountInfo == null) {
                    // Without AccountInfo the flag stays false, so a later call can still
                    // schedule.
                    return null;
                }

                // getTimerInterval is scaled by 1000 to match the 20 * 1000 first delay. For
                // example, an interval of 600 gives 600000, so the first run comes 20000 after
                // scheduling and later runs come every 600000.
                int refreshInterval = defaultAccountInfo.getTimerInterval() * 1000;
                TaskRunner.schedule(new Runnable() {
                    @Override
                    public void run() {
                        notifyScheduledRefresh();
                    }
                }, 20 * 1000, refreshInterval);
                refreshScheduled = true;
                return null;
            }

            private void notifyScheduledRefresh() {
                // The group is resolved on each run, not when the task is scheduled, so the target
                // can change between runs. A null group or a missing service skips that run.
                ServiceManager defaultService = getServiceManager().getCurrentService();
                if (defaultService != null) {
                    IsolatedService isolatedService = defaultService.getService(IsolatedService.class);
                    if (isolatedService != null) {
                        isolatedService.setRetryCount(1007);
                    }
                }
            }
        };
    }
}
