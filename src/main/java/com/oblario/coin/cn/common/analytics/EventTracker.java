/*
 * Sends each analytics event to three sinks: AppAnalytics and MobclickAgent get a copy whose
 * values are all strings, and AnalyticsConfig gets the typed map through sendToTracker. Every
 * trackEvent overload ends in the map version, which first adds user_book_level from OrderManager.
 * sendToTracker then adds the config id, three remote switches and the A/B test cases. Caller maps
 * are copied before either addition, so they are not changed here.
 */
package com.oblario.coin.cn.common.analytics;

import androidx.annotation.NonNull;

import com.brinotor.dataanalytics.AnalyticsConfig;
import com.oblario.coin.cn.common.config.ConfigUrls;
import com.oblario.coin.cn.order.OrderManager;
import com.tormerio.app.analytics.AppAnalytics;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.vallara.autopilot.ConfigValues;

import org.json.JSONArray;

public class EventTracker {
    /**
     * A null map gives an empty one, and the level key overwrites any caller value with the same
     * name.
     */
    private static Map<String, Object> withUserLevel(Map<String, Object> map) {
        Map map2;
        if (map == null) {
            map2 = new HashMap<>();
        } else {
            map2 = new HashMap(map);
        }
        map2.put("user_book_level", OrderManager.INSTANCE.getCurrentTaskName());
        return map2;
    }

    public static void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap());
    }

    public static void trackEvent(String eventName, @NonNull Map<String, Object> keyValues) {
        Map<String, Object> map = withUserLevel(keyValues);
        // Values must be non-null, since toString is called on each one; a Float 1.5 becomes
        // "1.5".
        Map hashMa = new HashMap(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            hashMa.put(entry.getKey(), entry.getValue().toString());
        }
        AppAnalytics.logEvent(eventName, hashMa);
        MobclickAgent.onEvent(HSApplication.getContext(), eventName, hashMa);
        // Passes the map with its original value types, not the string copy.
        sendToTracker(eventName, map);
    }

    public static void trackEvent(String eventName, String... keyValue) {
        HashMap<String, Object> hashMap = new HashMap<>();
        if (keyValue != null) {
            int length = keyValue.length;
            // An odd-length list drops its last key, e.g. ("a","1","b") yields {a=1}, and a null
            // array gives an empty map.
            if (keyValue.length % 2 != 0) {
                length--;
            }
            for (int i = 0; i < length; i += 2) {
                hashMap.put(keyValue[i], keyValue[i + 1]);
            }
        }
        trackEvent(eventName, hashMap);
    }

    private static double getCaseValue(String key) {
        // Falls back to 1.0 when the remote config has no value for the topic id.
        return ConfigValues.getDouble(key, "casekey", 1.0);
    }

    private static Map<String, Object> withConfigParams(Map<String, Object> map) {
        Map withConfig;
        if (map == null) {
            withConfig = new HashMap();
        } else {
            withConfig = new HashMap(map);
        }
        withConfig.put("configid", ConfigUrls.ConfigIds.getConfigId());
        withConfig.put("splash_switch", ConfigValues.getBoolean("", "splash_switch", true));
        withConfig.put("interstitial_time_switch", ConfigValues.getDouble("", "interstitial_time_switch", 0.0d));
        withConfig.put("if_vibrator_open", ConfigValues.getBoolean("", "if_vibrator_open", false));
        JSONArray jsonArray = new JSONArray();
        try {
            List<Map> topics = (List) AppConfig.getList("Application", "BytePower", "ABTestTopic");
            for (Map topic : topics) {
                // Each entry is the topic name, a dash, then the double, e.g. a topic "Color" with
                // case 2 gives "Color-2.0".
                jsonArray.put(((String) topic.get("TopicName")) + "-" + getCaseValue((String) topic.get("TopicId")));
            }
        } catch (Exception e) {
            // missing or malformed topic config: the event goes out without "testcase"
        }
        // The key is left out rather than sent as an empty array.
        if (jsonArray.length() > 0) {
            withConfig.put("testcase", jsonArray);
        }
        return withConfig;
    }

    public static void sendToTracker(String eventName, Map<String, Object> keyValues) {
        AnalyticsConfig.logEvent(eventName, withConfigParams(keyValues));
    }

}
