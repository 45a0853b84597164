/*
 * Decides whether app events and topic events should be reported, based on a sampling state cached
 * in memory and persisted through the session service's event builder. The state is loaded lazily
 * from the session service, set from server config in onConfigReady only while none exists, and
 * migrated in shouldInit from a legacy boolean in the PREFS_AUTO_PILOT shared preferences. While
 * no state can be loaded, every non-empty event name is reported.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.sample;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.EventSettings;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;

public final class SampleService extends SampleServiceBase implements ConfigCallback {
    private SessionServiceBase sessionService;

    /**
     * In-memory cache; null means not loaded yet or not parseable, and loadSampleState retries the
     * parse on every call while it stays null.
     */
    private EventSettings sampleState;

    /**
     * Needs sessionService to be set already, which is why shouldInit assigns it before the
     * migration calls this method.
     */
    private void saveSampleState(EventSettings state) {
        sampleState = state;

        SessionServiceBase.SessionEventBuilder builder = sessionService.newEventBuilder();
        builder.setEventsSampleStatus(sampleState.toString()).commit();
    }

    @Nullable
    private EventSettings loadSampleState() {
        if (sampleState == null) {
            // With SessionServiceImpl this string is the store's events sample status, the value
            // saveSampleState writes through setEventsSampleStatus.
            String sampleStatus = sessionService.getVersionName();
            sampleState = EventSettings.fromJson(sampleStatus);
        }
        return sampleState;
    }

    @Override
    public void onConfigReady(ServiceConfig config) {
        EventSettings state = config.getSampling();
        if (state == null) {
            return;
        }

        if (isSampleConfigured()) {
            // 已有采样状态时不刷新
            return;
        }
        saveSampleState(state);
    }

    @Override
    protected boolean shouldInit() {
        sessionService = getService(SessionServiceBase.class);

        if (sessionService == null) {
            return false;
        }

        SharedPreferences trackSharedPreferences = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
        if (trackSharedPreferences.contains("prefs_key_is_sample_user")) {
            // 迁移旧版本保存的采样标记
            boolean isSampledUser = trackSharedPreferences.getBoolean("prefs_key_is_sample_user", false);
            // The migrated state has no per-event or per-topic entries, so the legacy flag becomes
            // the default answer for every event.
            EventSettings status = new EventSettings(new ArrayList<EventStatus>(), new ArrayList<TopicSampleStatus>(), isSampledUser);
            saveSampleState(status);

            trackSharedPreferences
                    .edit()
                    .remove("prefs_key_is_sample_user")
                    .putString("prefs_key_sample_random", isSampledUser ? "0" : "1")
                    .apply();
        }

        return true;
    }

    @Override
    public boolean isEventEnabled(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }

        EventSettings status = loadSampleState();
        if (status == null) {
            return true;
        }

        // A per-event entry wins over the default; for example, default false with an entry for
        // "login" whose flag is true enables "login" and disables every other event.
        EventStatus eventStatus = status.getAppEvents().get(eventName);
        if (eventStatus == null) {
            return status.isSampleEventDefault();
        } else {
            return eventStatus.isSampleEvent();
        }
    }

    @Override
    public boolean isTopicEventEnabled(String topicName, String eventName) {
        if (TextUtils.isEmpty(topicName) || TextUtils.isEmpty(eventName)) {
            return false;
        }

        EventSettings status = loadSampleState();
        if (status == null) {
            return true;
        }

        // Resolution goes topic first, then event within that topic, falling back to the default
        // whenever either level has no entry.
        TopicSampleStatus topicStatus = status.getTopicEvents().get(topicName);
        if (topicStatus == null) {
            return status.isSampleEventDefault();
        }

        Boolean eventStatus = topicStatus.isEventSampled(eventName);
        return eventStatus == null ? status.isSampleEventDefault() : eventStatus;
    }

    @Override
    public boolean isSampleConfigured() {
        return loadSampleState() != null;
    }

    @Override
    public boolean isNotSampleUser() {
        EventSettings status = loadSampleState();
        return status == null || status.isSampleEventDefault();
    }
}
