/*
 * Shows a popup for the first registered topic of type RTOT_POPUP when a session starts.
 * shouldInit fetches the session service and the topic registry. onStart registers for
 * session-start callbacks and asks the topic config service to preload that topic. onSessionStart
 * calls showPopup while the enabled flag is set, and showPopup checks session state, the topic's
 * time window and body before opening TestAlertActivity, recording the shown flag and posting a
 * "show" event. onDestroy removes the listener that onStart added.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.popup;

import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionStartListener;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.rtot.TestAlertActivity;
import net.vallara.autopilot.utils.DateUtils;

public class TopicPopupService extends PopupServiceBase implements SessionStartListener {
    /**
     * Gates only the automatic call from onSessionStart; a direct showPopup call ignores it.
     */
    private boolean enabled = true;

    private SessionServiceBase sessionService;
    private TopicRegistry rtotService;

    /**
     * Stays null when no RTOT_POPUP topic exists, which makes showPopup return early.
     */
    private String topicId;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Both dependencies must be present, because onStart dereferences rtotService and showPopup
     * dereferences sessionService without further null checks.
     */
    @Override
    protected boolean shouldInit() {
        sessionService = getService(SessionServiceBase.class);
        if (sessionService == null) {
            return false;
        }
        rtotService = getModule(TopicRegistry.class);
        if (rtotService == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        SessionService sessionService = getService(SessionService.class);
        if (sessionService != null) {
            sessionService.removeSessionStartListener(this);
        }
        super.onDestroy();

    }

    @Override
    protected void onStart() {
        SessionService sessionService = getService(SessionService.class);
        if (sessionService != null) {
            sessionService.addSessionStartListener(this);
        }

        // Only the first topic of this type is used; any others are ignored.
        List<TopicInfo> topics = rtotService.getTopicsByType(TopicType.RTOT_POPUP);
        if (topics.size() > 0) {
            topicId = topics.get(0).getTopicId();

            TopicConfigService topicService = getService(TopicConfigService.class);
            if (topicService != null) {
                topicService.addAutoPreloadTopics(Collections.singletonList(topicId));
            }
        }
    }

    @Override
    public void onSessionStart() {
        if (enabled) {
            showPopup();
        }
    }

    @Override
    public void showPopup() {
        // With SessionServiceImpl, isForeground returns the store's isRtotShown value, the
        // counterpart of the setRtotShown(true) commit below.
        if (sessionService.isForeground()) {
            return;
        }

        if (TextUtils.isEmpty(topicId)) {
            return;
        }

        String startTime = "";
        String endTime = "";
        TopicConfig topicConfig = null;

        TopicConfigService topicService = getService(TopicConfigService.class);
        if (topicService != null) {
            topicConfig = topicService.getTopicConfig(topicId);
        }
        if (topicConfig != null) {
            startTime = topicConfig.getString(context, "start_time", "");
            endTime = topicConfig.getString(context, "end_time", "");
        }

        // The time window is enforced only when both start_time and end_time are non-empty; for
        // example, start_time set with end_time empty lets the popup show at any time.
        boolean timesSetOkay = TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime) || DateUtils.isInTimeSection(startTime, endTime);
        // Without a topic config the body is null, which TextUtils.isEmpty treats as empty, so a
        // missing config means no popup.
        String body = topicConfig != null ? topicConfig.getString(context, "body", "") : null;
        if (!timesSetOkay || TextUtils.isEmpty(body)) {
            return;
        }

        TestAlertActivity.start(context, getTopic().getName(), topicId);

        sessionService.newEventBuilder()
                .setRtotShown(true)
                .commit();

        // Logging is posted through TaskRunner and the EventLogService lookup happens when the
        // task runs; if the service is absent then, the show event is dropped.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                EventLogService eventService = getService(EventLogService.class);

                if (eventService != null) {
                    eventService.logEvent(AutopilotEvent.newTopicEventBuilder(topicId, "show").build());
                }
            }
        });
    }
}
