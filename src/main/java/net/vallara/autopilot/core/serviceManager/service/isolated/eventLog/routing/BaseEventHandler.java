/*
 * Builds an AutopilotEventData from a raw AutopilotEvent in two stages. createEvent fills the
 * fields every event shares: session id, user-state start time as timestamp, account id, value, ad
 * network, occasion type and a needToFix flag from the config. It then passes the builder to the
 * subclass hook handleEvent. Only when the hook returns true is a debug line written and the event
 * built; otherwise createEvent yields null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.Logger;

abstract class BaseEventHandler
{
    @NonNull
    protected final Context context;

    @NonNull
    private final Topic account;

    @NonNull
    private final SessionService sessionInfo;

    @NonNull
    private final SessionServiceBase userState;

    @NonNull
    private final ConfigService config;

    BaseEventHandler(@NonNull Context context, @NonNull Topic account, @NonNull ConfigService config,
                     @NonNull SessionService sessionInfo, @NonNull SessionServiceBase userState)
    {
        this.account = account;
        this.context = context;
        this.config = config;
        this.sessionInfo = sessionInfo;
        this.userState = userState;
    }

    /**
     * Subclass hook that adds its own cases or parameters to the builder and returns false to drop
     * the event; the shared fields are already set when it is called.
     */
    protected abstract boolean handleEvent(AutopilotEvent rawEvent, AutopilotEventData.Builder builder);

    /**
     * Writes nothing unless the logger is enabled. For account "a", topic "t", object "o", name
     * "click", value "1" and params {k=v} the line reads accountId = 'a', topicID = 't', objectID
     * = 'o', eventName = 'click', value = '1', parameters = '{k=v}'.
     */
    private void logDebug(AutopilotEvent rawEvent)
    {
        if (!Logger.isEnabled())
        {
            return;
        }

        StringBuilder builder = new StringBuilder();

        // The default account is not printed.
        if (!account.equals(Topic.DEFAULT))
        {
            builder.append("accountId = '").append(account.getName()).append("', ");
        }

        if (!TextUtils.isEmpty(rawEvent.getTopicId()))
        {
            builder.append("topicID = '").append(rawEvent.getTopicId()).append("', ");

            // objectID is printed only when a topicID is present.
            if (!TextUtils.isEmpty(rawEvent.getObjectId()))
            {
                builder.append("objectID = '").append(rawEvent.getObjectId()).append("', ");
            }
        }

        builder.append("eventName = '").append(rawEvent.getEventName()).append("'");

        if (rawEvent.getEventValue() != null)
        {
            builder.append(", value = '").append(rawEvent.getEventValue()).append("'");
        }

        if (rawEvent.getParams() != null && rawEvent.getParams().size() > 0)
        {
            builder.append(", parameters = '").append(rawEvent.getParams().toString()).append("'");
        }

        Logger.debug("Autopilot-Event", builder.toString());
    }

    @Nullable
    AutopilotEventData createEvent(AutopilotEvent rawEvent)
    {
        ServiceConfig configProxy = config.getConfig();
        String finalEventName = rawEvent.getEventName();

        // The same config check is used by EventLogger.routeEvent to send an event to the new-user
        // store instead of the regular uploader.
        boolean needToFix = configProxy.checkEnabled(rawEvent.isObjects());

        AutopilotEventData.Builder event2Builder =
                AutopilotEventData.builder(context, finalEventName, rawEvent.getEventType());
        event2Builder.setSessionId(sessionInfo.getSessionId())
                .setTimestamp(userState.getStartTime())
                .setAccountId(configProxy.getAccountId())
                .setValue(rawEvent.getEventValue())
                .setNeedToFix(needToFix)
                .setAdNetwork(rawEvent.getAdNetwork())
                .setEventMetaType(rawEvent.getOccasionType());

        // Debug output happens only for accepted events, after the hook has added its cases.
        if (handleEvent(rawEvent, event2Builder))
        {
            logDebug(rawEvent);
            return event2Builder.build();
        }
        else
        {
            return null;
        }
    }
}
