package com.brinotor.dataanalytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinotor.dataanalytics.db.EventStorage;
import com.brinotor.dataanalytics.info.AppInfo;
import com.brinotor.dataanalytics.info.ChannelInfo;
import com.brinotor.dataanalytics.info.DeviceInfo;
import com.brinotor.dataanalytics.info.EventInfo;
import com.brinotor.dataanalytics.info.UserInfo;
import com.brinotor.dataanalytics.model.EventModel;
import com.brinotor.dataanalytics.uuid.IdManager;
import com.tormerio.app.framework.HSApplication;
import net.vallara.common.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Entry point of the SDK: logs events, with the event, device, app, channel and user info, into
 * the event store, from which ReportConsole uploads them; and whether logging is on.
 */
public class AnalyticsConfig {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Readies logging in the calling process: the events take their user ids from IdManager,
     * which EventProvider sets up only in its own process.
     */
    public static void init(Context context) {
        Logger.debug("DA_AnalyticsConfig", "init: " + context.getPackageName());
        IdManager.init();
    }

    public static boolean isEnabled() {
        return com.tormerio.commons.config.AppConfig.getBoolean(true, new String[]{"libCommons", "DataAnalytics", "Enabled"});
    }

    public static void setUserId(String userId) {
        UserInfo.setUserId(userId);
    }

    public static void logEvent(final String eventName, Map<String, Object> params) {
        Logger.debug("DA_AnalyticsConfig", "logEvent: " + eventName);
        if (!isEnabled()) {
            Logger.debug("DA_AnalyticsConfig", "Log disabled by config");
            return;
        }

        final JSONObject data = new JSONObject();
        try {
            data.put("event_name", eventName);
            data.put("event_params", params == null ? new JSONObject() : new JSONObject(params));
        } catch (JSONException exception) {
            Logger.error("DA_AnalyticsConfig", "logEvent exception: " + exception.getMessage());
        }
        new EventInfo().attach(data);
        new DeviceInfo().attach(data);
        new AppInfo().attach(data);
        new ChannelInfo(HSApplication.getContext()).attach(data);
        new UserInfo().attach(data);

        // EventStorage needs a thread with a Looper: the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new EventStorage().insertEvent(new EventModel(eventName, data));
            }
        });
    }
}
