/*
 * Holds a topic's parameters, each a name mapped to an integer index, together with a version, and
 * converts them between two JSON shapes. fromJsonObject reads the config shape {"ver": n,
 * "param_keys": [{"index": i, "name": s}, ...]}, while toString writes, and fromJsonString reads,
 * the shape {"VERSION": n, "PARAMS": {name: i}} kept in TOPIC_META's TOPIC_PARAMS column. For
 * example, ver 2 with the single key {"index":3,"name":"city"} is stored as
 * {"VERSION":2,"PARAMS":{"city":3}}, and getParamIndex("city") then returns 3.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;

public final class TopicParams {
    private final int version;
    private Map<String, TopicCounter> params;

    /**
     * Params are keyed by name, so when two share a name the later one replaces the earlier.
     */
    private TopicParams(int ver, List<TopicCounter> params) {
        this.version = ver;
        this.params = new HashMap<>();
        for (TopicCounter param : params) {
            this.params.put(param.getKey(), param);
        }
    }

    @Nullable
    public static TopicParams fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // version
        Integer versionInt = JsonUtils.getInteger(jsonObject, "ver");
        // A missing version becomes 0; fromJsonString does the same.
        int version = versionInt == null ? 0 : versionInt;

        // params
        JsonArray paramArray = JsonUtils.getJsonArray(jsonObject, "param_keys");
        List<TopicCounter> params = new ArrayList<>();
        if (paramArray != null) {
            for (JsonElement jsonElement : paramArray) {
                JsonObject paramObject = JsonUtils.toJsonObject(jsonElement);
                Integer paramIndex = JsonUtils.getInteger(paramObject, "index");
                String paramName = JsonUtils.getString(paramObject, "name");
                // Entries with no index or with an empty name are dropped, and a missing
                // param_keys array gives an empty map.
                if (paramIndex != null && !TextUtils.isEmpty(paramName)) {
                    params.add(new TopicCounter(paramName, paramIndex));
                }
            }
        }

        return new TopicParams(version, params);
    }

    @Nullable
    public static TopicParams fromJsonString(String jsonString) {
        // A null or empty string returns null; this is how the empty string stored for a null
        // filter reads back.
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JsonObject jsonObject = JsonUtils.parseJsonObject(jsonString);
        // version
        Integer versionInt = JsonUtils.getInteger(jsonObject, "VERSION");
        int version = versionInt == null ? 0 : versionInt;

        JsonObject paramsJson = JsonUtils.getJsonObject(jsonObject, "PARAMS");
        List<TopicCounter> params = new ArrayList<>();
        if (paramsJson != null) {
            Set<String> keys = paramsJson.keySet();
            for (String k : keys) {
                // Only keys whose value JsonUtils.getInteger returns as non-null are kept.
                Integer integer = JsonUtils.getInteger(paramsJson, k);
                if (integer != null) {
                    params.add(new TopicCounter(k, integer));
                }
            }
        }

        return new TopicParams(version, params);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the index stored for the given param, or -1 if it is unknown.
     */
    public int getParamIndex(String paramName) {
        if (!TextUtils.isEmpty(paramName)) {
            TopicCounter topicCounter = params.get(paramName);
            if (topicCounter != null) {
                return topicCounter.getCount();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("VERSION", getVersion());

        JsonObject paramsJson = new JsonObject();
        // The entries come out in HashMap order, so the key order in the output JSON is not fixed.
        for (Map.Entry<String, TopicCounter> entry : params.entrySet()) {
            paramsJson.addProperty(entry.getKey(), entry.getValue().getCount());
        }
        jsonObject.add("PARAMS", paramsJson);
        return jsonObject.toString();
    }
}
