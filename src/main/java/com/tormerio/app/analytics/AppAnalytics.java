package com.tormerio.app.analytics;

import net.vallara.common.utils.Logger;

import java.util.Map;

/**
 * The framework's event log: each event is written to the log with its parameters.
 */
public class AppAnalytics {

    public static void logEvent(String eventName, Map<String, String> params) {
        Logger.info("AppAnalytics", eventName + (params == null || params.isEmpty() ? "" : " " + params));
    }
}
