/*
 * Managed service that routes logged events to an EventLogger, hands foreground changes and global
 * params to an EventLogUploader, and listens to the session service to log app-close events.
 * shouldInit must succeed before any other method is used, because it creates both helpers and
 * stores the session references the other methods dereference. Session end also triggers an upload
 * flush, and onDestroy unregisters the listeners that shouldInit added.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog;

import java.util.Map;

import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModel;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionBackgroundListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionEndListener;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing.EventLogger;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.upload.EventLogUploader;
import net.vallara.autopilot.core.serviceManager.service.upload.UploadService;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;

public class EventLogServiceImpl extends EventLogService implements SessionBackgroundListener, SessionEndListener {

    private EventLogger eventDispatcher;
    private EventLogUploader eventRecorder;
    private SessionService sessionTracker;
    private SessionServiceBase appStatus;

    /**
     * Fetches every dependency and returns false as soon as one is missing, leaving the helpers
     * unbuilt; only when all are present does it create them and register for session callbacks.
     */
    @Override
    protected boolean shouldInit() {
        BaseEventStore baseEventStore = getModule(BaseEventStore.class);
        if (baseEventStore == null) {
            return false;
        }

        NewUserEventModel userEventModel = getModule(NewUserEventModel.class);
        if (userEventModel == null) {
            return false;
        }

        ConfigService configService = getService(ConfigService.class);
        if (configService == null) {
            return false;
        }

        TopicRegistry topicRegistry = getModule(TopicRegistry.class);
        if (topicRegistry == null) {
            return false;
        }

        AppEventMetaModel appEventMetaModel = getModule(AppEventMetaModel.class);
        if (appEventMetaModel == null) {
            return false;
        }

        SampleServiceBase sampleService = getService(SampleServiceBase.class);
        if (sampleService == null) {
            return false;
        }

        CurrentCaseModel currentCaseModel = getModule(CurrentCaseModel.class);
        if (currentCaseModel == null) {
            return false;
        }

        TopicDefinitions topicDefinitions = getModule(TopicDefinitions.class);
        if (topicDefinitions == null) {
            return false;
        }

        AccountInfo accountInfo = getService(AccountInfo.class);
        if (accountInfo == null) {
            return false;
        }

        sessionTracker = getService(SessionService.class);
        if (sessionTracker == null) {
            return false;
        }

        appStatus = getService(SessionServiceBase.class);
        if (appStatus == null) {
            return false;
        }

        eventDispatcher = new EventLogger(context, getTopic(), baseEventStore, userEventModel, configService,
                sessionTracker, appStatus, topicRegistry, appEventMetaModel,
                sampleService, currentCaseModel, topicDefinitions);
        eventRecorder = new EventLogUploader(context, baseEventStore, userEventModel, sampleService,
                configService, appStatus);

        // Registered last, after both helpers exist, so a session callback cannot reach logEvent
        // while the dispatcher is still null.
        sessionTracker.addSessionBackgroundListener(this);
        sessionTracker.addSessionEndListener(this);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the session service no longer holds this service
        // as a listener once it is torn down.
        sessionTracker.removeSessionBackgroundListener(this);
        sessionTracker.removeSessionEndListener(this);
        super.onDestroy();
    }

    @Override
    public void onSessionBackground(long timestamp) {
        // Converts milliseconds to seconds, e.g. 90500 becomes 90.5; a value of zero or less logs
        // the event with a null value instead.
        double durationInSeconds = ((double) timestamp) / 1000;
        logEvent(AutopilotEvent.newAppEventBuilder("fake_main_app_close")
                               .setValue(durationInSeconds <= 0 ? null : durationInSeconds)
                               .build());
    }

    @Override
    public void onSessionEnd(long duration) {
        // Reads the duration from the session tracker; a result of zero or less is logged with a
        // null value.
        double durationInSeconds = ((double) sessionTracker.getSessionDuration());
        logEvent(AutopilotEvent.newAppEventBuilder("main_app_close")
                               .setValue(durationInSeconds <= 0 ? null : durationInSeconds)
                               .build());
        // After logging the close event, asks the upload service, if present, to send the stored
        // events right away.
        UploadService uploadService = getService(UploadService.class);
        if (uploadService != null) {
            uploadService.flush();
        }
    }

    @Override
    public void logEvent(AutopilotEvent event) {
        // Delegates directly, so calling this before a successful shouldInit fails because
        // eventDispatcher is still null.
        eventDispatcher.logEvent(event);
    }

    @Override
    public void updateGlobalParams(Map<String, String> params) {
        // Global params go to the uploader, not to the dispatcher.
        eventRecorder.applyParams(params);
    }

    @Override
    public void setForeground(boolean foreground) {
        // Passes the foreground flag to the uploader first, then mirrors it on the upload service
        // when that service is available.
        eventRecorder.uploadEvents(foreground);
        UploadService uploadService = getService(UploadService.class);
        if (uploadService != null) {
            uploadService.setActive(foreground);
        }
    }

    @Override
    public void flush() {
        // Sends the stored events now, before a case change makes them report the new case.
        UploadService uploadService = getService(UploadService.class);
        if (uploadService != null) {
            uploadService.flush();
        }
    }

    @Override
    public void reportActive() {
        // Clears the active-logged-today mark and commits it before the check, then logs an
        // "active" app event only while the session tracker reports an active session.
        appStatus.newEventBuilder().clearActiveLoggedToday().commit();
        if (sessionTracker.isActive()) {
            logEvent(AutopilotEvent.newAppEventBuilder("active").build());
        }
    }

}
