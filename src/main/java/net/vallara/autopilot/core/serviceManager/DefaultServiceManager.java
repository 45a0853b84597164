/*
 * A concrete manager, with auto-loading off, that resolves each service or module first in its own
 * maps and then through its parent manager, reporting an assertion when neither has it. After
 * loading, it fills a session event with values from AppInfoUtils: the first-login SDK value only
 * on the first session, plus this launch's value and the app version code, then commits it.
 */
package net.vallara.autopilot.core.serviceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.AppInfoUtils;
import net.vallara.autopilot.utils.Assertions;

public class DefaultServiceManager extends AbstractServiceManager {

    @Override
    protected final boolean isAutoLoadEnabled() {
        return false;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ManagedService> T getService(@NonNull Class<T> clz) {
        // A local lookup may create a lazily registered service; only a local miss goes to the
        // parent given to init.
        ManagedService result = findService(clz);
        if (result == null) {
            result = getParentManager().getService(clz);
        }
        if (result == null) {
            Assertions.reportAssertion(getContext(), clz.getSimpleName() + " not exist!");
        }
        return (T) result;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends CacheableService> T getModule(@NonNull Class<T> clz) {
        CacheableService result = findModule(clz);
        if (result == null) {
            result = getParentManager().getModule(clz);
        }
        if (result == null) {
            Assertions.reportAssertion(getContext(), clz.getSimpleName() + " not exist!");
        }
        return (T) result;
    }

    @Override
    protected boolean onInitialized() {
        // If the session service cannot be found (getService has already reported it), nothing is
        // recorded and false is returned.
        SessionServiceBase sessionService = getService(SessionServiceBase.class);
        if (sessionService == null) {
            return false;
        }

        SessionServiceBase.SessionEventBuilder eventBuilder = sessionService.newEventBuilder();
        if (sessionService.isFirstSession()) {
            eventBuilder.setSdkVersionOfFirstLogin(AppInfoUtils.getMetaDataString(getContext()));
        }
        eventBuilder.setIsolatedSdkVersionOfLastLaunch(AppInfoUtils.getMetaDataString(getContext()))
                .setLastAppVersionCode(AppInfoUtils.getVersionCode(getContext()));
        eventBuilder.commit();
        return true;
    }
}
