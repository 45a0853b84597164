/*
 * Supplies server addresses, a version key string and the uids block that is added to outgoing
 * JSON items. Each of the four URL getters returns its own default unless the system property is
 * set. fillUids reads ConfigServiceBase from the given ServiceManager and writes its values into
 * the item.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigServiceBase;
import net.vallara.autopilot.core.serviceManager.service.main.device.ConfigValues;

/**
 * The server hosts. The system property net.vallara.autopilot.server, when set, points all four at
 * one server (the test runs set it to loopback).
 */
public class ServerConfig {
	public static String getBaseUrl() {
        return System.getProperty("net.vallara.autopilot.server", "http://ors-ge.service.example");
	}

    public static String getOrsUrl() {
        return System.getProperty("net.vallara.autopilot.server", "http://ors-su.service.example");
    }

    public static String getObUrl() {
        return System.getProperty("net.vallara.autopilot.server", "http://obs-ge.service.example");
    }

    public static String getObSuUrl() {
        return System.getProperty("net.vallara.autopilot.server", "http://obs-su.service.example");
    }

	@SuppressWarnings("ConstantConditions")
	public static boolean isCn() {
		return "cn".equals("cn");
	}

	public static String getVersionKey() {
        return "cn.vallara.autopilot.version";
	}

    /**
     * Does nothing for a null context, a missing config service, or an accType other than 1. If
     * the item already has a "uids" object, it is reused, so its other keys stay and these four
     * entries are written into it.
     */
    public static void fillUids(Context context, JsonObject item, ServiceManager serviceManager, int accType) {
        if (context == null) return;
        ConfigServiceBase configService = serviceManager.getService(ConfigServiceBase.class);
        if (configService == null) return;
        if (accType == 1) {
            JsonObject ct = JsonUtils.getJsonObject(item, "uids");
            if (ct == null) {
                ct = new JsonObject();
                item.add("uids", ct);
            }
            ConfigValues configValues = configService.getConfig();

            JsonUtils.put(ct, "imei", buildImeiJson(configValues));
            JsonUtils.put(ct, "oaid", configValues.getConfigUrl());
            JsonUtils.put(ct, "android_id", configValues.getObjectsUrl());
            JsonUtils.put(ct, "mac", configValues.getSubmitUrl());
        }
    }

    /**
     * Builds {"primary": getBaseUrl(), "others": [...]} from ConfigValues, dropping host strings
     * that are null or empty.
     */
    private static JsonObject buildImeiJson(ConfigValues configValues) {
	    JsonObject o = new JsonObject();
	    JsonUtils.put(o, "primary", configValues.getBaseUrl());
        JsonArray array = new JsonArray();
        for (String s : configValues.getHosts()) {
            if (! TextUtils.isEmpty(s)) {
                array.add(s);
            }
        }
	    JsonUtils.put(o, "others", array);
	    return o;
    }
}
