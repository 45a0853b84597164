/*
 * Handles occasion events by attaching up to two cases: the current case of the first registered
 * topic of type OCCASION_CONSTRAINT_MGT and of type OCCASION_VALUE_MGT. The event is kept when at
 * least one attached case has a case id that StringUtils.isEmptyCaseId does not flag, or when the
 * sampler reports a non-sample user.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.routing;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.event2.EventCase;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.StringUtils;

public class OccasionEventHandler extends BaseEventHandler
{
    @NonNull
    private final TopicRegistry topicManager;

    @NonNull
    private final SampleServiceBase sampler;

    @NonNull
    private final CurrentCaseModel caseManager;

    OccasionEventHandler(@NonNull Context context, @NonNull Topic account, @NonNull ConfigService config,
                         @NonNull SessionService sessionInfo, @NonNull SessionServiceBase userState,
                         @NonNull CurrentCaseModel caseManager,
                         @NonNull TopicRegistry topicManager, @NonNull SampleServiceBase sampler)
    {
        super(context, account, config, sessionInfo, userState);

        this.caseManager = caseManager;
        this.topicManager = topicManager;
        this.sampler = sampler;
    }

    /**
     * Only the first topic of the given type is read. A case is added when its case id is
     * non-empty, but it counts toward the result only if StringUtils.isEmptyCaseId does not flag
     * it. With no such topic or no current case, nothing is added and false is returned.
     */
    private boolean addOccasionCase(AutopilotEventData.Builder builder, TopicType type)
    {
        List<TopicInfo> topics = topicManager.getTopicsByType(type);
        boolean hasValue = false;

        if (topics.size() > 0)
        {
            String topicId = topics.get(0).getTopicId();
            CurrentCase cc = caseManager.getCurrentCase(topicId);

            if (cc != null && !TextUtils.isEmpty(cc.getCaseId()))
            {
                EventCase ec = new EventCase(topicId, cc.getCaseId(), type.getValue());
                builder.addEventCase(ec);

                hasValue = !StringUtils.isEmptyCaseId(cc.getCaseId());
            }
        }

        return hasValue;
    }

    @Override
    protected boolean handleEvent(AutopilotEvent rawEvent, AutopilotEventData.Builder builder)
    {
        boolean hasValue = addOccasionCase(builder, TopicType.OCCASION_CONSTRAINT_MGT);
        // The call stands before || so the second lookup runs even when the first already found a
        // value; with the operands swapped, the value case would not be added.
        hasValue = addOccasionCase(builder, TopicType.OCCASION_VALUE_MGT) || hasValue;

        // Example: a constraint case with a flagged id and no value topic gives false from both
        // calls. The event then survives only for a non-sample user, still carrying the flagged
        // constraint case.
        return hasValue || sampler.isNotSampleUser();
    }
}
