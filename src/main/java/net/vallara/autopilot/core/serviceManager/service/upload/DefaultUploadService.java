/*
 * Connects the upload pipeline to the service framework. shouldInit fetches the event store module
 * and four services, then builds an UploadManager from them. setActive, flush and onDestroy
 * forward to that manager, so they rely on shouldInit having returned true.
 */
package net.vallara.autopilot.core.serviceManager.service.upload;

import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.prefs.PrefsStore;
import net.vallara.autopilot.core.serviceManager.service.property.DeviceSession;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.upload.internal.UploadManager;

public class DefaultUploadService extends UploadService {
    /**
     * Set only when shouldInit finds every dependency, and null otherwise.
     */
    private UploadManager manager;

    @Override
    public void setActive(boolean isObject) {
        this.manager.onInitialCompleted(isObject);
    }

    @Override
    protected boolean shouldInit() {
        // A missing dependency returns false before the manager exists, so no store or session
        // listeners get registered.
        BaseEventStore impl = this.getModule(BaseEventStore.class);
        if (impl == null) {
            return false;
        }
        SessionService sessionManager = getService(SessionService.class);
        if (sessionManager == null) return false;
        DeviceSession deviceInfo = getService(DeviceSession.class);
        if (deviceInfo == null) return false;
        AccountInfo accountInfoProvider = getService(AccountInfo.class);
        if (accountInfoProvider == null) return false;
        PrefsStore appState = getService(PrefsStore.class);
        if (appState == null) return false;

        this.manager = new UploadManager(context, impl, sessionManager, deviceInfo, accountInfoProvider, appState);
        return true;
    }

    @Override
    protected void onDestroy() {
        this.manager.destroy();
    }

    @Override
    public void flush() {
        this.manager.onSessionEnd();
    }
}
