/*
 * Moves stored autopilot events into the event store sender. Construction schedules a task that
 * runs the upload check for non-fixed events and then for fixed ones, and each check uploads only
 * when the config's checkEnabled returns false for that flag. An upload loads the events for the
 * flag and rebases their timestamps on the session end time. It then drops cases the sample filter
 * rejects, hands events that keep a case to the sender, and clears that flag's events from the
 * store. applyParams separately rewrites case ids on stored non-fixed events.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.upload;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.event.BaseEventStore;
import net.vallara.autopilot.core.serviceManager.event2.AutopilotEventData;
import net.vallara.autopilot.core.serviceManager.event2.EventCase;
import net.vallara.autopilot.core.serviceManager.userevent.store.NewUserEventModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;

public class EventLogUploader {
    @NonNull
    private final Context context;
    @NonNull
    private final BaseEventStore sender;
    @NonNull
    private final NewUserEventModel store;
    @NonNull
    private final SampleServiceBase filter;
    @NonNull
    private final ConfigService config;
    @NonNull
    private final SessionServiceBase appInfo;

    public EventLogUploader(@NonNull Context context,
                            @NonNull BaseEventStore sender,
                            @NonNull NewUserEventModel store,
                            @NonNull SampleServiceBase filter,
                            @NonNull ConfigService config,
                            @NonNull SessionServiceBase appInfo) {
        this.context = context;
        this.sender = sender;
        this.store = store;
        this.filter = filter;
        this.config = config;
        this.appInfo = appInfo;
        // Must stay after the field assignments, since the scheduled task reads them.
        scheduleUploads();
    }

    private void scheduleUploads() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                uploadIfNeeded(false);
                uploadIfNeeded(true);
            }
        });
    }

    /**
     * Each output event gets its timestamp replaced by its offset from the session end time and
     * has fixed set to false: a timestamp of 1500 with end time 1000 becomes 500. A rejected event
     * stays valid only if removing invalid cases leaves at least one case; otherwise it goes to
     * invalidEvents.
     */
    private void classifyEvents(List<AutopilotEventData> events,
                                List<AutopilotEventData> validEvents,
                                List<AutopilotEventData> invalidEvents) {
        for (AutopilotEventData event : events) {
            long timeDiff = event.getTimestamp() - appInfo.getEndTime();
            AutopilotEventData.Builder builder = event.toBuilder()
                    .setTimestamp(timeDiff)
                    .setFixed(false);

            // test the event enabled flag
            if (!isAllowed(filter, event)) {
                // disable invalid case and re-check
                builder.removeInvalidCases();
                if (builder.getEventCases().size() <= 0) {
                    invalidEvents.add(builder.build());
                    continue;
                }
            }

            validEvents.add(builder.build());
        }
    }

    /**
     * Type 0 checks the event name. Type 1 checks the first case's topic id together with the
     * name. Type 2 checks that the user is not sampled. Any other type is rejected.
     */
    private static boolean isAllowed(SampleServiceBase filter, AutopilotEventData event) {
        switch (event.getType()) {
            case 0:
                return filter.isEventEnabled(event.getName());
            case 1: {
                EventCase eventCase = event.getEventCases().get(0);
                return filter.isTopicEventEnabled(eventCase.getTopicId(), event.getName());
            }
            case 2:
                return filter.isNotSampleUser();
        }
        return false;
    }

    /**
     * Only non-fixed events are scanned. An event is written back when at least one param's
     * updateCaseId call reports a change, and updateEvents receives the list even when it is
     * empty.
     */
    public void applyParams(Map<String, String> params) {
        List<AutopilotEventData> events = store.loadEvents(false);
        List<AutopilotEventData> updated = new ArrayList<>();
        for (AutopilotEventData event : events) {
            AutopilotEventData.Builder builder = event.toBuilder();
            boolean hasUpdate = false;
            for (Map.Entry<String, String> items : params.entrySet()) {
                if (builder.updateCaseId(items.getKey(),items.getValue())) {
                    hasUpdate = true;
                }
            }
            if (hasUpdate) {
                updated.add(builder.build());
            }
        }
        store.updateEvents(updated);
    }

    public void uploadIfNeeded(boolean fixed) {
        if (!config.getConfig().checkEnabled(fixed)) {
            uploadEvents(fixed);
        }
    }

    public void uploadEvents(boolean fixed) {
        List<AutopilotEventData> beforeValid = store.loadEvents(fixed);
        // An empty load returns before clearEvents, so nothing is cleared.
        if (beforeValid.isEmpty()) {
            return;
        }
        List<AutopilotEventData> valid = new ArrayList<>();
        List<AutopilotEventData> invalid = new ArrayList<>();
        classifyEvents(beforeValid, valid, invalid);

        for (AutopilotEventData event : valid) {
            sender.insertEvent(event);
        }

        // Runs once every valid event is handed to the sender; events classified invalid are never
        // passed to it.
        store.clearEvents(fixed);
    }
}
