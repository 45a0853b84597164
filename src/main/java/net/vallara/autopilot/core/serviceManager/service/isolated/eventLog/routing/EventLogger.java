/*
 * Entry point for logging. logEvent dispatches a raw event by type: app events go to
 * CaseEventHandler, topic events to TopicEventHandler and occasion events to OccasionEventHandler.
 * routeEvent then sends each built event to the new-user event model or to the uploader store,
 * based on the config's enable check for that event. For app events, active or main_app_open
 * triggers an "active" event in sessions that are not new, and a fake_main_app_close is cached in
 * user state instead of routed. When the config's environment is 2 or debug is on, nothing is
 * logged and both new-user event queues are cleared.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModel;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;

/**
 * 处理Topic，Object以及系统事件
 */
public final class EventLogger
{
    @NonNull
    private final Context context;

    @NonNull
    private final ConfigService config;

    @NonNull
    private final BaseEventStore uploader;

    @NonNull
    private final NewUserEventModel newUserEventModel;

    /**
     * The three handlers are built here and share this logger's context, account, config, session
     * and user-state services.
     */
    private final CaseEventHandler caseHandler;

    private final TopicEventHandler topicHandler;

    private final OccasionEventHandler occasionHandler;

    @NonNull
    private final SessionServiceBase userState;


    public EventLogger(@NonNull Context context, @NonNull Topic account, @NonNull BaseEventStore uploader, @NonNull NewUserEventModel newUserEventModel,
                       @NonNull ConfigService config, @NonNull SessionService sessionInfo, @NonNull SessionServiceBase userState,
                       @NonNull TopicRegistry topicManager, @NonNull AppEventMetaModel caseManager,
                       @NonNull SampleServiceBase sampler, @NonNull CurrentCaseModel valueStore,
                       @NonNull TopicDefinitions metaStore)
    {
        this.context = context;
        this.newUserEventModel = newUserEventModel;

        this.caseHandler = new CaseEventHandler(context, account, config, sessionInfo, userState,
                topicManager, caseManager, sampler, valueStore);

        this.topicHandler = new TopicEventHandler(context, account, config, sessionInfo, userState,
                topicManager, valueStore, sampler, metaStore);

        this.occasionHandler = new OccasionEventHandler(context, account, config, sessionInfo, userState,
                valueStore, topicManager, sampler);

        this.uploader = uploader;
        this.config = config;
        this.userState = userState;

        // Handed to TaskRunner. When user state holds a session id, it builds an event with
        // AutopilotEventData.fromJson from that id and the config's enable flag and account id. It
        // stores that event through the uploader, then clears the cached fake main_app_close.
        TaskRunner.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String sessionId = userState.getSessionId();
                if (!TextUtils.isEmpty(sessionId))
                {
                    ServiceConfig serviceConfig = config.getConfig();
                    AutopilotEventData em = AutopilotEventData.fromJson(context, sessionId, 0L, 0L,
                            serviceConfig.checkEnabled(false), serviceConfig.getAccountId());
                    uploader.insertEvent(em);

                    userState.newEventBuilder().setCachedFakeMainAppClose(null).commit();
                }
            }
        });
    }

    /**
     * Runs only for sessions that user state does not mark as new: it logs an "active" app event
     * through the normal app path and records that active was logged today.
     */
    private void sendActiveEvent()
    {
        if (!userState.isNewSession())
        {
            handleAppEvent(AutopilotEvent.newAppEventBuilder("active").build());
            userState.newEventBuilder().markActiveLoggedToday().commit();
        }
    }

    /**
     * Null is ignored. Events that pass the config check for their objects flag go to the new-user
     * model, and all others go to the uploader.
     */
    private void routeEvent(AutopilotEventData event2)
    {
        if (event2 == null)
        {
            return;
        }

        if (config.getConfig().checkEnabled(event2.isObjectsEvent()))
        {
            newUserEventModel.insertEvent(event2);
        }
        else
        {
            uploader.insertEvent(event2);
        }
    }

    private void handleAppEvent(AutopilotEvent rawEvent)
    {
        // The fake close is rebuilt as main_app_close with the same value, so it carries the
        // app-event cases current at this moment. If the handler drops it, nothing is cached and
        // any earlier cached value stays.
        if ("fake_main_app_close".equals(rawEvent.getEventName()))
        {
            // kept and uploaded on the next start instead of now
            AutopilotEventData event2 = caseHandler.createEvent(AutopilotEvent.newAppEventBuilder("main_app_close")
                    .setValue(rawEvent.getEventValue()).build());

            if (event2 != null)
            {
                userState.newEventBuilder().setCachedFakeMainAppClose(event2.toJson()).commit();
            }
            return;
        }

        AutopilotEventData event2 = caseHandler.createEvent(rawEvent);

        if (event2 != null)
        {
            routeEvent(event2);
        }

        // A real main_app_close clears the cached fake one, even when the handler dropped the real
        // event.
        if ("main_app_close".equals(rawEvent.getEventName()))
        {
            userState.newEventBuilder().setCachedFakeMainAppClose(null).commit();
        }
    }

    private void handleTopicEvent(AutopilotEvent rawEvent)
    {
        AutopilotEventData event2 = topicHandler.createEvent(rawEvent);

        if (event2 != null)
        {
            routeEvent(event2);
        }
    }

    private void handleOccasionEvent(AutopilotEvent rawEvent)
    {
        AutopilotEventData event2 = occasionHandler.createEvent(rawEvent);

        if (event2 != null)
        {
            routeEvent(event2);
        }
    }

    public void logEvent(AutopilotEvent rawEvent)
    {
        ServiceConfig configProxy = config.getConfig();

        // Events are processed only when environment is not 2 and debug is off. Every branch of
        // the switch returns, so the clearing below runs only in the other case.
        if (configProxy.getEnvironment() != 2 && !configProxy.isDebug())
        {
            switch (rawEvent.getEventType())
            {
                // app event
                case 0:
                    // An "active" event from the caller is never handled directly; sendActiveEvent
                    // decides whether one is logged.
                    if (TextUtils.equals(rawEvent.getEventName(), "active"))
                    {
                        sendActiveEvent();
                        return;
                    }
                    else if (TextUtils.equals(rawEvent.getEventName(), "main_app_open"))
                    {
                        // main_app_open runs the active check first and is then handled itself.
                        sendActiveEvent();
                        //不做return需要走到后面
                    }

                    handleAppEvent(rawEvent);
                    return;

                // topic event
                case 1:
                    handleTopicEvent(rawEvent);
                    return;

                // occasion event
                case 2:
                    handleOccasionEvent(rawEvent);
                    return;

                // Unknown event types are dropped without a report.
                default:
                    return;
            }
        }

        newUserEventModel.clearEvents(true);
        newUserEventModel.clearEvents(false);
    }
}
