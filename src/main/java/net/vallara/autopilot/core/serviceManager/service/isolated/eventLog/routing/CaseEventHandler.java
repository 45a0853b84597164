/*
 * Handles app events, such as active, main_app_open and main_app_close, by attaching the current
 * case of every topic the event's metadata relates to. loadParams reads the event's AppEventMeta
 * and collects a topic id to case id map from the current-case store. handleEvent turns that map
 * into EventCase entries, typed through the topic registry, and uses the sampler to decide whether
 * the event is kept. Events with no metadata are dropped. Events the sampler does not enable are
 * dropped when no case carries a usable case id.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMeta;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMetaModel;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.event2.EventCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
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

class CaseEventHandler extends BaseEventHandler
{
    @NonNull
    private final AppEventMetaModel caseManager;

    @NonNull
    private final CurrentCaseModel valueStore;

    @NonNull
    private final TopicRegistry topicManager;

    @NonNull
    private final SampleServiceBase sampler;

    CaseEventHandler(@NonNull Context context, @NonNull Topic account, @NonNull ConfigService config,
                     @NonNull SessionService sessionInfo, @NonNull SessionServiceBase userState,
                     @NonNull TopicRegistry topicManager, @NonNull AppEventMetaModel caseManager,
                     @NonNull SampleServiceBase sampler, @NonNull CurrentCaseModel valueStore)
    {
        super(context, account, config, sessionInfo, userState);
        this.topicManager = topicManager;
        this.caseManager = caseManager;
        this.sampler = sampler;
        this.valueStore = valueStore;
    }

    /**
     * Returns null when the event name has no metadata, which makes handleEvent reject the event.
     * Otherwise it maps each related topic id to its current case id and skips cases whose case id
     * is empty. If a topic id appears twice, the later case id wins. Related topics with no
     * current cases give an empty map, not null.
     */
    @Nullable
    private Map<String, String> loadParams(String eventName)
    {
        AppEventMeta appEventMeta = caseManager.getAppEventMeta(eventName);
        if (appEventMeta == null)
        {
            return null;
        }

        List<String> archiveTopicIds = appEventMeta.getRelatedTopics();
        Map<String, String> params = new HashMap<>();

        List<CurrentCase> archivedValues = valueStore.getCurrentCases(archiveTopicIds);
        for (CurrentCase archive : archivedValues)
        {
            if (TextUtils.isEmpty(archive.getCaseId()))
            {
                continue;
            }

            params.put(archive.getTopicId(), archive.getCaseId());
        }

        return params;
    }


    @Override
    protected boolean handleEvent(AutopilotEvent rawEvent, AutopilotEventData.Builder builder)
    {
        String eventName = rawEvent.getEventName();
        // An event the sampler enables keeps cases whose ids StringUtils.isEmptyCaseId flags, and
        // it may go out with no cases at all.
        boolean isSbEvent = sampler.isEventEnabled(eventName);

        Map<String, String> finalParams = loadParams(eventName);
        if (finalParams == null)
        {
            return false;
        }

        List<EventCase> eventCases = new ArrayList<>();

        for (Map.Entry<String, String> entry : finalParams.entrySet())
        {
            String topicValue = entry.getValue();
            String type = "";

            // A topic missing from the registry is reported as a bug but still produces a case,
            // with an empty type string.
            TopicInfo topic = topicManager.getTopic(entry.getKey());
            if (topic == null)
            {
                Assertions.reportBug(context, "EventLogger process event current case contains archived topic, topicId = " + entry.getKey());
            }
            else
            {
                type = topic.getType().getValue();
            }

            EventCase eventCase = new EventCase(entry.getKey(), topicValue, type);

            // Non-enabled events keep only case ids that StringUtils.isEmptyCaseId does not flag,
            // while enabled events keep every case. A case equal to one already in the list is not
            // added again.
            if (isSbEvent || !StringUtils.isEmptyCaseId(topicValue))
            {
                if (!eventCases.contains(eventCase))
                {
                    eventCases.add(eventCase);
                }
            }
        }

        // Example: a non-enabled event whose two related topics both hold flagged case ids ends
        // here with an empty list and is dropped. An enabled event in the same state is kept with
        // both cases.
        if (eventCases.size() == 0 && !isSbEvent)
        {
            Logger.debug("EventLogger ", "NoSampleUser does not upload app_event with empty cases");
            return false;
        }

        builder.addEventCases(eventCases);

        return true;
    }
}
