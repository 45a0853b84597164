/*
 * Pushes locally held topic cases out as test configuration, but only in debuggable builds or
 * during the first session. sendTestEvents collects every case from pendingTopics and hands them
 * to requestQueue as extras of a ServiceConfig. It records each case as non-default update info
 * with a zero fetch time, then posts one "test_sent" event per topic through TaskRunner. With no
 * cases it does nothing.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicsync;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.localcase.LifeCycleManager;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.AppUtils;

public final class TopicEventSender {
    @NonNull
    private final Context context;
    @NonNull
    private final SessionServiceBase settings;
    @NonNull
    private final EventLogService eventLogger;
    @NonNull
    private final LifeCycleManager pendingTopics;
    @NonNull
    private final ConfigCallback requestQueue;
    @NonNull
    private final TopicUpdateInfoModel topicStore;

    public TopicEventSender(@NonNull Context context, @NonNull SessionServiceBase settings, @NonNull EventLogService eventLogger, @NonNull LifeCycleManager pendingTopics,
                            @NonNull TopicUpdateInfoModel topicStore, @NonNull ConfigCallback requestQueue) {
        this.context = context;
        this.settings = settings;
        this.requestQueue = requestQueue;
        this.pendingTopics = pendingTopics;
        this.topicStore = topicStore;
        this.eventLogger = eventLogger;
    }

    public void sendTestEvents() {
        // Returns unless the app is debuggable or this is the first session.
        if (!AppUtils.isDebuggable(context) && !settings.isFirstSession()) {
            return;
        }
        final List<TopicCase> topicCases = pendingTopics.getAllTopicCases();
        if (topicCases.size() > 0) {
            List<TopicUpdateInfo> updateInfoList = new ArrayList<>();
            for (TopicCase topicCase : topicCases) {
                // A fetch time of 0 and a non-default flag mark these cases as set locally rather
                // than fetched.
                updateInfoList.add(new TopicUpdateInfo(topicCase.getTopicId(), topicCase.getCaseId(), 0, false));
            }
            ServiceConfig request = new ServiceConfig.ServiceConfigBuilder()
                    .setExtras(topicCases)
                    .build();
            requestQueue.onConfigReady(request);
            topicStore.updateTopicUpdateInfos(updateInfoList);
            // Logging is posted for later, after the config is delivered and the store updated.
            // The list is final so the Runnable can capture it.
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    for (TopicCase topicCase : topicCases) {
                        eventLogger.logEvent(AutopilotEvent.newTopicEventBuilder(topicCase.getTopicId(), "test_sent").build());
                    }
                }
            });
        }
    }
}
