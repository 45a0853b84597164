/*
 * Static helpers that assemble the JSON body of a config-fetch request. buildRequestBody is the
 * entry point and adds session ids and sample flags. It then nests user ids from buildUserIds and,
 * depending on the request type, audience data from buildDeviceInfo and buildRegion. A
 * sample_random value kept in shared preferences is added only for Topic.DEFAULT and is removed by
 * clearSampleRandom once a fetch succeeds.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.configFetch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.ServiceManager;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.sample.SampleServiceBase;
import net.vallara.autopilot.utils.ServerConfig;

public class RequestJsonBuilder {
    /**
     * Type 0 sends ids only, type 1 adds ap_segment, audience and custom_audience, and type 2 adds
     * custom_audience alone. ServerConfig.fillUids is given the finished body and the type as the
     * last step.
     */
    public static JsonObject buildRequestBody(Context context, Topic topic, ServiceManager serviceManager, @NonNull SampleServiceBase sampleService, ServiceConfig info, JsonObject customAudience, int type) {
        JsonObject body = new JsonObject();
        JsonUtils.put(body, "json_id", info.getSessionId());
        JsonUtils.put(body, "autopilot_id", info.getPriority());
        JsonUtils.put(body, "sdk_version", info.getUserId());
        body.addProperty("from_client", true);
        // Asks the server for sample data only while the sample service has no configuration yet.
        if (!sampleService.isSampleConfigured()) {
            body.addProperty("get_sample_data", true);
        }
        addSampleRandom(context, topic, info, body);
        JsonUtils.put(body, "uids", buildUserIds(info, type));
        // type 1 sends the full audience, type 2 only the custom audience
        if (type == 1) {
            // The upgrade flag is only sent with a full-audience request.
            if (info.isDebug()) {
                body.addProperty("upgrade_from_no_ap", true);
            }
            body.addProperty("ap_segment", info.getWidth());
            JsonUtils.put(body, "audience", buildDeviceInfo(info));
            JsonUtils.put(body, "custom_audience", customAudience);
        } else if (type == 2) {
            JsonUtils.put(body, "custom_audience", customAudience);
        }
        ServerConfig.fillUids(context, body, serviceManager, type);
        return body;
    }

    @NonNull
    public static JsonObject buildDeviceInfo(ServiceConfig config) {
        JsonObject audienceJson = new JsonObject();

        JsonUtils.put(audienceJson, "bundle_id", config.getVersion());
        JsonUtils.put(audienceJson, "platform", config.getBuild());
        JsonUtils.put(audienceJson, "location", buildRegion(config));
        JsonUtils.put(audienceJson, "os_version", config.getUrl());
        JsonUtils.put(audienceJson, "app_version", config.getCountry());
        JsonUtils.put(audienceJson, "install_app_version", config.getSdkVersion());

        JsonUtils.put(audienceJson, "time_zone", config.getTimestamp());
        JsonUtils.put(audienceJson, "device_brand", config.getLanguage());
        JsonUtils.put(audienceJson, "device_model", config.getDeviceId());
        JsonUtils.put(audienceJson, "__language", config.getModel());


        JsonObject screen = new JsonObject();
        int screenWidth = config.getHeight();
        int screenHeight = config.getDensity();
        // The screen object is added only when both values are non-zero; for example, a zero
        // height leaves out the screen key entirely.
        if (screenWidth != 0 && screenHeight != 0) {
            screen.addProperty("w_dp", screenWidth);
            screen.addProperty("h_dp", screenHeight);
            audienceJson.add("screen", screen);
        }

        return audienceJson;
    }

    @NonNull
    public static JsonObject buildUserIds(ServiceConfig uploadInit, int type) {
        JsonObject uids = new JsonObject();

        String deviceId = uploadInit.getAppId();
        JsonUtils.put(uids, "device_id", deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            JsonUtils.put(uids, "client_device_id", uploadInit.getAppKey());
            JsonUtils.put(uids, "ap_uid", uploadInit.getChannel());
        }
        JsonUtils.put(uids, "account_id", uploadInit.getAccountId());

        if (type == 1) {
            JsonUtils.put(uids, "customer_user_id", uploadInit.getRegion());
            JsonUtils.put(uids, "advertising_id", uploadInit.getBrand());
        } else if (type == 2) {
            JsonUtils.put(uids, "customer_user_id", uploadInit.getRegion());
        }
        return uids;
    }

    private static void addSampleRandom(Context context, Topic serviceManagerType, ServiceConfig info, JsonObject body) {
        // Only the DEFAULT topic environment reads or clears the stored sample value.
        if (!serviceManagerType.equals(Topic.DEFAULT)) {
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
        if (preferences.contains("prefs_key_sample_random")) {
            // The value is kept as a string and parsed with Double.valueOf, so it must hold a
            // decimal number; otherwise a NumberFormatException propagates out of
            // buildRequestBody.
            String sampleRandomStr = preferences.getString("prefs_key_sample_random", "");
            body.addProperty("sample_random", Double.valueOf(sampleRandomStr));
        }
    }

    public static void clearSampleRandom(Context context, Topic serviceManagerType, ConfigService configService) {
        if (!serviceManagerType.equals(Topic.DEFAULT)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("PREFS_AUTO_PILOT", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit().remove("prefs_key_sample_random").apply();
    }


    /**
     * Nests locale and sim under location.region.
     */
    private static JsonObject buildRegion(ServiceConfig info) {
        JsonObject location = new JsonObject();
        JsonObject regionJson = new JsonObject();
        JsonUtils.put(regionJson, "locale", info.getOsVersion());
        JsonUtils.put(regionJson, "sim", info.getAppVersion());
        JsonUtils.put(location, "region", regionJson);
        return location;
    }
}
