/*
 * Handles topic events raised against one topic, optionally on an object. handleEvent checks that
 * the topic and its current case exist, lets the sampler drop events without a usable case id, and
 * runs validateEvent. It then adds the topic's case, the object id for objects topics, and each
 * parameter at its index in the topic's filter. validateEvent returns true to reject, and every
 * rejection is reported through Assertions, so createEvent yields null.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.event2.EventCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicParams;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicDefinitions;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicEventMeta;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.StringUtils;

class TopicEventHandler extends BaseEventHandler
{
    /**
     * Names exempt from the check that the event is declared in the topic's metadata; their
     * parameters and object id are still validated.
     */
    private static final List<String> testEventNames = Collections.unmodifiableList(Arrays.asList("test", "test_sent"));

    @NonNull
    private final TopicRegistry topicManager;

    @NonNull
    private final CurrentCaseModel caseManager;

    @NonNull
    private final SampleServiceBase sampler;

    @NonNull
    private final TopicDefinitions metaStore;

    TopicEventHandler(@NonNull Context context, @NonNull Topic account, @NonNull ConfigService config,
                      @NonNull SessionService sessionInfo, @NonNull SessionServiceBase userState,
                      @NonNull TopicRegistry topicManager,
                      @NonNull CurrentCaseModel caseManager, @NonNull SampleServiceBase sampler,
                      @NonNull TopicDefinitions metaStore)
    {
        super(context, account, config, sessionInfo, userState);

        this.topicManager = topicManager;
        this.caseManager = caseManager;
        this.sampler = sampler;
        this.metaStore = metaStore;
    }

    /**
     * Returns true when the event must be dropped. The checks run in order: non-empty topic id,
     * event declared in the topic meta (skipped for test names), every parameter key known to the
     * filter, then an object id present exactly when the topic is an objects topic. The first
     * failing check reports an assertion describing it.
     */
    private boolean validateEvent(String topicId, String eventName, Map<String, String> params,
                                  String objectId, boolean isObjects, TopicParams filter)
    {
        if (TextUtils.isEmpty(topicId))
        {
            Assertions.reportAssertion(context, "EventLogger topic_id not found");
            return true;
        }

        if (!testEventNames.contains(eventName))
        {
            TopicEventMeta topicEventMeta = metaStore.getTopicEventMeta(topicId);
            if (topicEventMeta == null)
            {
                Assertions.reportBug(context, "EventLogger topicEventMeta is null");
                return true;
            }

            if (isEventInTopic(eventName, topicEventMeta))
            {
                return true;
            }
        }

        String validatedFlag = "";

        boolean paramValidateFailed = false;
        // Null or empty params pass. Example: params {color, size} with a filter that knows only
        // color fail with validatedFlag "size". The same params with no filter fail with the whole
        // key set as the flag, e.g. "[color, size]".
        if (params != null && params.size() > 0)
        {
            if (filter != null)
            {
                for (String key : params.keySet())
                {
                    if (filter.getParamIndex(key) == -1)
                    {
                        validatedFlag = key;
                        paramValidateFailed = true;
                        break;
                    }
                }
            }
            else
            {
                validatedFlag = params.keySet().toString();
                paramValidateFailed = true;
            }
        }

        if (paramValidateFailed)
        {
            Assertions.reportAssertion(context, "logTopicEvent error: parameter/s '" + validatedFlag + "' is not found in topic '" + topicId + "'.");
            return true;
        }

        if (isObjects && TextUtils.isEmpty(objectId))
        {
            Assertions.reportAssertion(context, "logTopicEvent error: topic event '" + eventName + "' in objects topic '" + topicId + "' should be logged by using AutopilotObject");
            return true;
        }

        if (!isObjects && !TextUtils.isEmpty(objectId))
        {
            Assertions.reportAssertion(context, "logTopicEvent error: topic event '" + eventName + "' in topic '" + topicId + "' should not be logged by using AutopilotObject");
            return true;
        }

        return false;
    }

    /**
     * Returns true, after reporting an assertion, when the event name is absent from the topic's
     * event names; validateEvent treats true as a rejection.
     */
    private boolean isEventInTopic(String eventName, @NonNull TopicEventMeta topicEventMeta)
    {
        boolean eventInTopic = !topicEventMeta.getEventNames().contains(eventName);

        if (eventInTopic)
        {
            Assertions.reportAssertion(context, "logTopicEvent error: topic event '" + eventName + "' is not found in topic '"
                    + topicEventMeta.getTopicId() + "'.");
        }

        return eventInTopic;
    }

    @Override
    protected boolean handleEvent(AutopilotEvent rawEvent, AutopilotEventData.Builder builder)
    {
        //构造EventCase
        String topicId = rawEvent.getTopicId();
        String eventName = rawEvent.getEventName();
        Map<String, String> params = rawEvent.getParams();
        String objectId = rawEvent.getObjectId();

        TopicInfo topic = topicManager.getTopic(topicId);
        if (topic == null)
        {
            Assertions.reportAssertion(context, "logTopicEvent error: topic '" + topicId + "' is not found.");
            return false;
        }

        // Without a current case the event is dropped; the assertion tells the caller to read the
        // topic's value first.
        CurrentCase archive = caseManager.getCurrentCase(topicId);
        if (archive == null)
        {
            Assertions.reportAssertion(context, "logTopicEvent error : PLEASE CALL (getString/getDouble/getBoolean/getMember/getResource) " +
                    "WITH topic '" + topicId + "'  FIRST!!!");
            return false;
        }

        String caseId = archive.getCaseId();

        // Events the sampler does not enable for this topic are dropped when the case id is empty
        // or flagged by StringUtils.isEmptyCaseId. Enabled events go on with any case id.
        if (!sampler.isTopicEventEnabled(topicId, eventName) && (TextUtils.isEmpty(caseId) || StringUtils.isEmptyCaseId(caseId)))
        {
            Logger.debug("EventLogger ", "NoSampleUser does not upload app_event with empty case_id");
            return false;
        }

        TopicType topicType = topic.getType();
        TopicParams filter = topic.getFilter();

        // Only OBJECTS topics accept, and require, an object id.
        boolean isObjects = (topicType == TopicType.OBJECTS);

        if (validateEvent(topicId, eventName, params, objectId, isObjects, filter))
        {
            return false;
        }

        builder.addEventCase(new EventCase(topicId, caseId, topicType.getValue()));

        if (isObjects)
        {
            builder.addObjectId(objectId);
        }

        // After validation passes, non-empty params always come with a filter that knows every
        // key. Each value is stored at its filter index, and the filter's version is recorded.
        if (params != null && params.size() > 0 && filter != null)
        {
            builder.setVersion(filter.getVersion());

            for (Map.Entry<String, String> entry : params.entrySet())
            {
                int index = filter.getParamIndex(entry.getKey());
                if (index != -1)
                {
                    builder.putParam(index, entry.getValue());
                }
            }
        }

        return true;
    }
}
