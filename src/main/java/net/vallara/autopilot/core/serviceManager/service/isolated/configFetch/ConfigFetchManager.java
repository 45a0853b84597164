/*
 * Turns fetch trigger codes into remote config requests and applies the metadata that comes back.
 * requestFetch passes a code through shouldFetch, which checks the environment, session activity
 * and per-code throttling, then hands it to each ConfigFetchRequest. Each request calls back into
 * onResponse when a response carries metadata. handleResponse builds topic cases and sampling
 * rules into two separate ServiceConfig objects for pilotConfigStore, gives the accepted topic
 * cases to listener, updates uids and session timestamps, and on a full fetch persists the enabled
 * state. The constructor registers the instance for session starts, and unregister removes that
 * registration.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionService;
import net.vallara.autopilot.core.serviceManager.service.common.session.SessionStartListener;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.EventStatus;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.TopicSampleStatus;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.EventSettings;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig.TopicConfigService;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.Logger;

public class ConfigFetchManager implements SessionStartListener, ConfigFetchCallback {
    @NonNull
    private final Context appContext;
    @NonNull
    private final ConfigCallback pilotConfigStore;
    @NonNull
    private final PilotConfigListener listener;
    @NonNull
    private final ConfigService uidStore;
    @NonNull
    private final TopicRegistry topicManager;
    @NonNull
    private final AccountInfo timingConfig;
    @NonNull
    private final AvailableTopicCaseBase localCache;
    @NonNull
    private final EventLogService eventLogger;
    @NonNull
    private final SessionService observerRegistry;
    @NonNull
    private final SessionServiceBase sessionStore;
    @NonNull
    private final ProviderRegistry configValidator;
    /**
     * Holds the one request added in the constructor; requestFetch and cancelAll loop over it.
     */
    private List<ConfigFetchRequest> fetchers = new ArrayList<>();
    /**
     * Wall-clock milliseconds of the last code 1004 that passed shouldFetch. It starts at 0, so
     * for any realistic interval the first such code is not throttled.
     */
    private long lastRequestTime;
    /**
     * Same role as lastRequestTime, but for code 1005 and the connectivity interval.
     */
    private long lastRefreshTime;

    public ConfigFetchManager(@NonNull Context context, @NonNull ConfigCallback configIsolatedService,
                              @NonNull RequestBuilder requestFactory, @NonNull EventLogService eventLogger,
                              @NonNull ConfigService uidStore, @NonNull TopicRegistry topicManager,
                              @NonNull AccountInfo timingConfig, @NonNull AvailableTopicCaseBase localCache,
                              @NonNull TopicConfigService topicConfigService, @NonNull SessionService observerRegistry,
                              @NonNull SessionServiceBase sessionStore, @NonNull ProviderRegistry configValidator) {
        this.appContext = context.getApplicationContext();
        this.pilotConfigStore = configIsolatedService;
        // The same requestFactory object is this listener for accepted topic cases and also the
        // request builder inside ConfigFetchRequest, so it must implement both roles.
        this.listener = requestFactory;
        this.uidStore = uidStore;
        this.topicManager = topicManager;
        this.timingConfig = timingConfig;
        this.localCache = localCache;
        this.eventLogger = eventLogger;
        this.observerRegistry = observerRegistry;
        this.sessionStore = sessionStore;
        this.configValidator = configValidator;
        // false is passed as fullFetch, so this request always builds and tracks non-full
        // requests; this manager is its ConfigFetchCallback.
        fetchers.add(new ConfigFetchRequest(context, requestFactory, this, topicConfigService, sessionStore, false));
        // Paired with unregister; until then every session start shows the debug device id toast.
        this.observerRegistry.addSessionStartListener(this);
    }

    /**
     * Reads the "uids" object and passes each non-empty device_id and ap_uid to the editor. A
     * missing key simply skips that edit.
     */
    private void updateUids(JsonObject metaData) {
        ConfigService.ConfigEditor editor = uidStore.getEditor();
        JsonObject uids = JsonUtils.getJsonObject(metaData, "uids");
        String deviceId = JsonUtils.getString(uids, "device_id");
        if (!TextUtils.isEmpty(deviceId)) {
            editor.remove(deviceId);
        }

        String apUid = JsonUtils.getString(uids, "ap_uid");
        if (!TextUtils.isEmpty(apUid)) {
            editor.removeKey(apUid);
        }
        // A single apply commits both edits, and it runs even when neither id was present.
        editor.apply();
    }

    /**
     * Builds TopicCase objects from metaData.topics, stores them as the extras config and reports
     * them to listener. fullFetch additionally records case id changes for LOCAL_LIFE_TIME topics.
     */
    private void updateTopics(PayloadRequest payloadRequest, JsonObject metaData, boolean fullFetch) {
        JsonObject remoteAllTopics = JsonUtils.getJsonObject(metaData, "topics");
        // A missing "topics" object is reported and treated as empty, so an empty extras config is
        // still stored and the listener is still notified.
        if (remoteAllTopics == null) {
            Assertions.reportAssertion(appContext, "remoteAllTopics is null.");
            remoteAllTopics = new JsonObject();
        }
        List<TopicInfo> rtotTopic = topicManager.getTopicsByType(TopicType.RTOT_POPUP);
        // Only the first RTOT_POPUP topic is checked; if the server returned it, the session is
        // marked with rtot not shown.
        if (rtotTopic.size() > 0) {
            // 屏蔽 RTOT
            if (remoteAllTopics.has(rtotTopic.get(0).getTopicId())) {
                sessionStore.newEventBuilder().setRtotShown(false).commit();
            }
        }
        Map<String, String> preAssignedInstances = new HashMap<>();
        Map<String, TopicCase> remoteTopics = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : remoteAllTopics.entrySet()) {
            String topicId = entry.getKey();
            JsonObject topicCaseSettings = JsonUtils.toJsonObject(entry.getValue());
            TopicInfo topicInfo = topicManager.getTopic(topicId);
            // Topics unknown to topicManager or not buildable by CaseFactory are dropped silently.
            if (topicInfo == null) {
                continue;
            }

            TopicCase topicCase = CaseFactory.createTopicCase(topicId, topicCaseSettings,
                    false, topicInfo.isSpLan(), timingConfig.isSupportLanguages());
            if (topicCase == null) {
                continue;
            }

            // Only cases the validator accepts reach the config. The pre-assignment check below
            // still runs for rejected cases.
            if (configValidator.canStart(topicCase, topicInfo.getType())) {
                remoteTopics.put(topicId, topicCase);
            }

            // On a full fetch, a remote rule case replacing a local non-rule case maps the old
            // case id to the new one. For example, local "c1" and remote rule case "r9" give the
            // entry c1 → r9.
            if (fullFetch && topicInfo.getType() == TopicType.LOCAL_LIFE_TIME
                    && topicCase.isRuleCase()) {
                TopicCase localTopicCase = localCache.getTopicCase(topicId);
                if (localTopicCase != null
                        && !TextUtils.isEmpty(localTopicCase.getCaseId())
                        && !localTopicCase.isRuleCase()) {
                    preAssignedInstances.put(localTopicCase.getCaseId(), topicCase.getCaseId());
                }
            }
        }

        // Global params are only updated when at least one mapping was found.
        if (preAssignedInstances.size() > 0) {
            eventLogger.updateGlobalParams(preAssignedInstances);
        }
        // This config carries only extras; sampling is stored by a separate onConfigReady call in
        // updateSamples.
        ServiceConfig pilotConfig = new ServiceConfig.ServiceConfigBuilder().setExtras(new ArrayList<>(remoteTopics.values())).build();
        pilotConfigStore.onConfigReady(pilotConfig);
        Logger.debug("RemoteConfigUpdateMgr",
            "updatePilotConfigFromRemote succeed.");
        listener.onConfigUpdated(payloadRequest, remoteTopics);
    }

    private void setLastRequestTime(long lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    /**
     * Reads sample.event: app_event maps event key to boolean, topic_event maps topic id to such a
     * map, and "default" says whether all events are logged. Without a "sample" object nothing is
     * stored.
     */
    private void updateSamples(JsonObject metaData) {
        JsonObject samples = JsonUtils.getJsonObject(metaData, "sample");
        if (samples == null) {
            return;
        }

        JsonObject sampleEvents = JsonUtils.getJsonObject(samples, "event");
        List<EventStatus> appEvents = new ArrayList<>();
        JsonObject appEventSamples = JsonUtils.getJsonObject(sampleEvents, "app_event");
        if (appEventSamples != null) {
            Set<Map.Entry<String, JsonElement>> entries = appEventSamples.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                String key = entry.getKey();
                Boolean isSampled = JsonUtils.toBoolean(entry.getValue());
                // Entries with an empty key, or a value that toBoolean cannot read as a boolean,
                // are skipped.
                if (TextUtils.isEmpty(key) || isSampled == null) {
                    continue;
                }
                appEvents.add(new EventStatus(key, isSampled));
            }
        }

        List<TopicSampleStatus> topicEvents = new ArrayList<>();
        JsonObject topicEventSamples = JsonUtils.getJsonObject(sampleEvents, "topic_event");
        if (topicEventSamples != null) {
            Set<Map.Entry<String, JsonElement>> topics = topicEventSamples.entrySet();
            for (Map.Entry<String, JsonElement> topic : topics) {
                String topicId = topic.getKey();
                JsonObject topicEvents1 = JsonUtils.toJsonObject(topic.getValue());
                if (TextUtils.isEmpty(topicId) || topicEvents1 == null) {
                    continue;
                }
                List<EventStatus> topicEventStatuses = new ArrayList<>();
                Set<Map.Entry<String, JsonElement>> topicEvents2 = topicEvents1.entrySet();
                for (Map.Entry<String, JsonElement> topicEvent : topicEvents2) {
                    String key = topicEvent.getKey();
                    Boolean isSampled = JsonUtils.toBoolean(topicEvent.getValue());
                    if (TextUtils.isEmpty(key) || isSampled == null) {
                        continue;
                    }
                    topicEventStatuses.add(new EventStatus(key, isSampled));
                }
                // A topic whose entries were all skipped is still added, with an empty status
                // list.
                topicEvents.add(new TopicSampleStatus(topicId, topicEventStatuses));
            }
        }

        Boolean isLogAllEvents = JsonUtils.getBoolean(sampleEvents, "default");
        // A missing or non-boolean "default" means not all events are logged.
        if (isLogAllEvents == null) {
            isLogAllEvents = false;
        }

        ServiceConfig pilotConfig = new ServiceConfig.ServiceConfigBuilder().setSampling(new EventSettings(appEvents, topicEvents, isLogAllEvents)).build();
        pilotConfigStore.onConfigReady(pilotConfig);
    }

    /**
     * Applies a response in a fixed order: topics, samples, uids, then session timestamps. A null
     * metaData changes nothing.
     */
    private void handleResponse(PayloadRequest payloadRequest, JsonObject metaData) {
        if (metaData == null) {
            return;
        }

        // Computed before any update, so the full-fetch steps and the final state change all use
        // the same decision.
        boolean fullFetch = uidStore.getConfig().checkEnabled(payloadRequest.isFull());

        // topics
        updateTopics(payloadRequest, metaData, fullFetch);

        // samples
        updateSamples(metaData);

        // uids
        updateUids(metaData);

        // 设置时间戳
        SessionServiceBase.SessionEventBuilder sessionEventBuilder = sessionStore.newEventBuilder();
        Long timestamp = JsonUtils.getLong(metaData, "timestamp");
        // The server timestamp is handed over unchanged; computing the offset is left to the
        // session builder.
        if (timestamp != null) {
            sessionEventBuilder.setServerTimeOffset(timestamp);
        }
        // Every non-null response marks today as requested, whether or not a timestamp was sent.
        sessionEventBuilder.markRequestedToday().commit();

        // Only a full fetch persists payloadRequest.isFull() as the enabled state and passes it to
        // eventLogger.setForeground.
        if (fullFetch) {
            showDeviceIdToast();
            uidStore.getEditor().setEnabled(payloadRequest.isFull()).apply();
            eventLogger.setForeground(payloadRequest.isFull());
        }
    }

    /**
     * Returns true when a fetch for this code may proceed. A code 1004 or 1005 that passes also
     * records the current time, so rejected calls do not extend the throttle window.
     */
    private boolean shouldFetch(int code) {
        boolean isEnabled = uidStore.getConfig().getEnvironment() == 1;
        if (!isEnabled) {
            return false;
        }

        // When the observer registry is inactive, only codes 1001, 1007 and 1008 get through.
        if (!observerRegistry.isActive()) {
            boolean inWhiteList = Arrays.asList(
                    1001,
                    1007,
                    1008
            ).contains(code);
            if (!inWhiteList) {
                return false;
            }
        }

        if (code == 1004) {
            long lastForegroundTime = getLastRequestTime();
            // Interval settings are in seconds. With an interval of 60, a second 1004 arriving 30
            // 000 ms after the last accepted one is dropped, and one arriving after 61 000 ms
            // passes.
            if (System.currentTimeMillis() - lastForegroundTime < timingConfig.getCustomAudienceChangedInterval() * 1000L) {
                return false;
            }
            long timeInSeconds = System.currentTimeMillis();
            // The stored value is in milliseconds, the same unit as the comparison above.
            setLastRequestTime(timeInSeconds);
        } else if (code == 1005) {
            long lastUpdateTime = getLastRefreshTime();
            if (System.currentTimeMillis() - lastUpdateTime < timingConfig.getConnectivityStatusChangedInterval() * 1000L) {
                return false;
            }
            long time = System.currentTimeMillis();
            setLastRefreshTime(time);
        }

        return true;
    }

    /**
     * Debuggable builds only. The toast is posted to the main thread because this can run from a
     * response callback.
     */
    private void showDeviceIdToast() {
        boolean isEnabled = AppUtils.isDebuggable(appContext);
        if (!isEnabled) {
            return;
        }
        TaskRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The app id is read when the runnable runs, not when it is posted, and an empty
                // one shows nothing.
                String prefix = uidStore.getConfig().getAppId();
                if (TextUtils.isEmpty(prefix)) {
                    return;
                }
                Toast.makeText(appContext, "device_id前两位为: " + prefix.substring(0, 2) + "...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private long getLastRequestTime() {
        return lastRequestTime;
    }

    public void unregister() {
        this.observerRegistry.removeSessionStartListener(this);
    }

    /**
     * Codes rejected by shouldFetch never reach a fetcher, so they are neither queued nor counted
     * as refresh requests.
     */
    public void requestFetch(int code) {
        if (!shouldFetch(code)) {
            return;
        }
        for (ConfigFetchRequest fetcher : fetchers) {
            fetcher.fetch(code);
        }
    }

    public void setLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    @Override
    public void onResponse(PayloadRequest payloadRequest, @Nullable JsonObject metaData) {
        handleResponse(payloadRequest, metaData);
    }

    /**
     * Cancels in-flight requests and drops any queued code, so no further onResponse follows from
     * them.
     */
    public void cancelAll() {
        for (ConfigFetchRequest fetcher : fetchers) {
            fetcher.cancel();
        }
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    @Override
    public void onSessionStart() {
        showDeviceIdToast();
    }
}
