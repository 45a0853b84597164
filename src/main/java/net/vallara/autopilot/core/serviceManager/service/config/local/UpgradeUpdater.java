/*
 * Turns one bundled Autopilot config JSON object into ServiceConfig objects and hands them to a
 * ConfigCallback. upgradeFromAsset is the only entry point other than the constructor. It runs the
 * private parsers over the same configJson, each reading its own nodes such as app_meta, topics,
 * app_events, other_app_events and occasion_mgt, and assembles the results with
 * ServiceConfig.ServiceConfigBuilder. The topic definitions and settings parsed first are reused
 * to build the topic cases that ProviderRegistry.canStart accepts, and these go out in a second
 * onConfigReady call after the main config. Missing or malformed nodes are mostly reported through
 * Assertions.reportAssertion and replaced by empty collections, null or defaults rather than
 * stopping the parse.
 */
package net.vallara.autopilot.core.serviceManager.service.config.local;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.appevent.meta.AppEventMeta;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicParams;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topicmeta.TopicEventMeta;
import net.vallara.autopilot.core.serviceManager.service.isolated.property.UserPropertyMeta;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.OccasionConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceSection;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceSettings;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ProviderRegistry;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.Logger;

/**
 * Keeps no parse results in fields: every upgradeFromAsset call reads configJson again from the
 * start and builds new ServiceConfig objects.
 */
public final class UpgradeUpdater {
    /**
     * Used for Assertions.reportAssertion calls and for the debuggable-build check in
     * parseTopicDefinitions.
     */
    @NonNull
    private final Context context;
    /**
     * Source of the locally registered topics that getMissingTopics compares against the config's
     * topics node.
     */
    @NonNull
    private final TopicRegistry topicRegistry;
    /**
     * Receives both ServiceConfig objects built by upgradeFromAsset, in order.
     */
    @NonNull
    private final ConfigCallback configStore;
    /**
     * The single JSON root that every parse method reads; nothing here modifies it.
     */
    @NonNull
    private final JsonObject configJson;
    /**
     * Decides, per topic case and topic type, whether a parsed case is kept in parseTopicActions.
     */
    @NonNull
    private final ProviderRegistry topicFilter;

    UpgradeUpdater(@NonNull Context context, @NonNull TopicRegistry topicRegistry, @NonNull ConfigCallback configStore,
                          @NonNull JsonObject configJson, @NonNull ProviderRegistry topicFilter) {
        this.context = context;
        this.topicRegistry = topicRegistry;
        this.configStore = configStore;
        this.configJson = configJson;
        this.topicFilter = topicFilter;
    }

    /**
     * 通过eventJson获取到eventName
     */
    private String parseEventName(JsonElement eventJson) {
        // Returns the non-empty "name" string of one event element; an empty or absent name is
        // reported as an assertion and yields null, which every caller here drops through a
        // TextUtils.isEmpty check or through addToSetMap.
        JsonObject event = JsonUtils.toJsonObject(eventJson);
        String name = JsonUtils.getString(event, "name");
        if (TextUtils.isEmpty(name)) {
            Assertions.reportAssertion(context, " app event json is invalid eventJson :" + event);
            return null;
        }
        return name;
    }

    /**
     * 获取所有已定义且可以启动的 topic case
     */
    private List<TopicCase> parseTopicActions(JsonObject jsonObject, @NonNull Map<String, TopicInfo> topicInfoMap, @NonNull ServiceSettings settings) {
        // With no topics node the result is an immutable empty list, so no topic cases are
        // delivered in the second config.
        JsonObject topicsRoot = JsonUtils.getJsonObject(jsonObject, "topics");
        if (topicsRoot == null) {
            return Collections.emptyList();
        }
        // A null enabled flag counts as false before it is passed to every
        // CaseFactory.createTopicCase call.
        Boolean sharePilotEnable = settings.getEnabled();
        if (sharePilotEnable == null) {
            sharePilotEnable = false;
        }
        List<TopicCase> topicCases = new ArrayList<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : topicsRoot.entrySet()) {
            String topicId = stringJsonElementEntry.getKey();
            JsonElement topic = stringJsonElementEntry.getValue();
            JsonObject topicJson = JsonUtils.toJsonObject(topic);
            // Only topics that also have an entry in the definitions map are turned into cases;
            // with an empty map, as when parseTopicDefinitions found no topics node, the loop adds
            // nothing.
            TopicInfo topicInfo = topicInfoMap.get(topicId);
            if (topicInfo == null) {
                continue;
            }
            // The third argument is always true here, and the is_sp_lan flag comes from the parsed
            // TopicInfo rather than from topicJson directly.
            TopicCase topicCase = CaseFactory.createTopicCase(topicId, topicJson, true, topicInfo.isSpLan(), sharePilotEnable);

            // A case is kept only when the factory built one and topicFilter accepts it for this
            // topic's type.
            if (topicCase != null) {
                if (topicFilter.canStart(topicCase, topicInfo.getType())) {
                    topicCases.add(topicCase);
                }
            }
        }
        return topicCases;
    }


    private OccasionConfig parseOccasionManagement(JsonObject jsonObject) {
        // Reads the four sub-objects actions, archived_actions, triggers and archived_triggers of
        // occasion_mgt; each of the four resulting maps is null when its sub-object is absent or
        // has no members.
        JsonObject om = JsonUtils.getJsonObject(jsonObject, "occasion_mgt");

        JsonObject actionKeys = JsonUtils.getJsonObject(om, "actions");
        JsonObject archivedActionKeys = JsonUtils.getJsonObject(om, "archived_actions");
        JsonObject triggerIds = JsonUtils.getJsonObject(om, "triggers");
        JsonObject archivedTriggerIds = JsonUtils.getJsonObject(om, "archived_triggers");
        return new OccasionConfig(parseActionKeys(actionKeys), parseActionKeys(archivedActionKeys), parseTriggerIds(triggerIds), parseTriggerIds(archivedTriggerIds));
    }

    /**
     * 构建一个从字符串到字符串set的map
     */
    private void addToSetMap(Map<String, Set<String>> map, String key, String value) {
        // Pairs with a null, empty key or empty value are ignored, which is how invalid event
        // names from parseEventName are dropped.
        if (map == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        // The first value for a key creates a new HashSet; a repeated value leaves the set
        // unchanged, so one topic listed twice under the same event appears once.
        Set<String> strings = map.get(key);
        if (strings == null) {
            strings = new HashSet<>();
        }
        strings.add(value);
        // Put again on every call so that a newly created set is stored; for an existing set it
        // replaces the entry with the same instance.
        map.put(key, strings);
    }

    /**
     * 生成occasion的actionKey, 没有内容时返回 null
     */
    private Map<String, String> parseActionKeys(JsonObject occasionJson) {
        // Null is returned only for an absent or member-less input; members that lack action_key
        // are skipped, so {"a":{"action_key":"k1"},"b":{}} gives {a=k1}, and input whose members
        // all lack it gives an empty map.
        Map<String, String> actionKeys = null;
        if (occasionJson != null && occasionJson.size() > 0) {
            actionKeys = new HashMap<>();
            for (String tag : occasionJson.keySet()) {
                JsonObject actionJson = JsonUtils.getJsonObject(occasionJson, tag);
                String actionKey = JsonUtils.getString(actionJson, "action_key");
                if (!TextUtils.isEmpty(actionKey)) {
                    actionKeys.put(tag, actionKey);
                }
            }
        }

        return actionKeys;
    }

    /**
     * 生成occasion的triggerId, 没有内容时返回 null
     */
    private Map<String, String> parseTriggerIds(JsonObject triggerJson) {
        // Same shape as parseActionKeys but reads trigger_id: {"t1":{"trigger_id":"x"}} gives
        // {t1=x}, and an absent or member-less object gives null.
        Map<String, String> triggerIds = null;
        if (triggerJson != null && triggerJson.size() > 0) {
            triggerIds = new HashMap<>();
            for (String tag : triggerJson.keySet()) {
                JsonObject triggerOne = JsonUtils.getJsonObject(triggerJson, tag);
                String triggerId = JsonUtils.getString(triggerOne, "trigger_id");
                if (!TextUtils.isEmpty(triggerId)) {
                    triggerIds.put(tag, triggerId);
                }
            }
        }

        return triggerIds;
    }

    /**
     * 取 micro_life_time 类型 topic 的第一个变体
     */
    private Map<String, String> parseMicroLifeTimeVariations(JsonObject jsonObject) {
        // The result is never null: a config without topics gives an empty map.
        Map<String, String> map = new HashMap<>();
        JsonObject topicsRoot = JsonUtils.getJsonObject(jsonObject, "topics");
        if (topicsRoot == null) {
            return map;
        }

        for (Map.Entry<String, JsonElement> stringJsonElementEntry : topicsRoot.entrySet()) {
            String key = stringJsonElementEntry.getKey();
            JsonObject value = JsonUtils.toJsonObject(stringJsonElementEntry.getValue());
            String topicTypeStr = JsonUtils.getString(value, "topic_type");
            // Only an exact "micro_life_time" topic_type string is matched here, independent of
            // how TopicType parses the same string.
            if (!TextUtils.equals(topicTypeStr, "micro_life_time")) {
                continue;
            }
            JsonObject variations = JsonUtils.getJsonObject(value, "variations");
            // The emptiness check has to come before iterator().next(), which throws on an empty
            // key set.
            if (JsonUtils.isEmpty(variations)) {
                continue;
            }
            // The chosen variation is whichever key the variations object's key iteration returns
            // first, so the topic id maps to that variation key.
            String firstKey = variations.keySet().iterator().next();
            if (TextUtils.isEmpty(firstKey)) {
                continue;
            }
            map.put(key, firstKey);
        }
        return map;
    }

    /**
     * 解析 app_meta 等节点下的配置项
     */
    private ServiceSettings parseSettings(JsonObject jsonObject) {
        // Every value is read as a possibly null wrapper and passed to ServiceSettings unchanged;
        // no defaults are applied at this level.
        ServiceSettings settings;
        JsonObject triggerIntervalCfg = getTriggerIntervalConfig(jsonObject);
        JsonObject getIntervalCfg = getGetIntervalConfig(jsonObject);
        JsonObject appMeta = getAppMeta(jsonObject);

        // cus_audience, connectivity and timer come from
        // app_meta.remote_config_trigger_interval_secs, while session_end_delay is read directly
        // from app_meta.
        Integer cusAudience = JsonUtils.getInteger(triggerIntervalCfg, "cus_audience");
        Integer connectivity = JsonUtils.getInteger(triggerIntervalCfg, "connectivity");
        Integer timer = JsonUtils.getInteger(triggerIntervalCfg, "timer");
        Integer securityDelay = JsonUtils.getInteger(appMeta, "session_end_delay");

        // These three values come from a separate node, app_meta.remote_config_get_interval_secs.
        Integer rtotPopup = JsonUtils.getInteger(getIntervalCfg, "rtot_popup");
        Integer oneTime = JsonUtils.getInteger(getIntervalCfg, "one_time");
        Integer objects = JsonUtils.getInteger(getIntervalCfg, "objects");

        // Both URLs are read from the config root, not from app_meta.
        String integrationGetUrl = getIntegrationGetUrl(jsonObject);
        String integrationSubmitUrl = getIntegrationSubmitUrl(jsonObject);
        Boolean isSupportLanguages = JsonUtils.getBoolean(appMeta, "is_support_languages");

        settings = new ServiceSettings(cusAudience, connectivity, timer, securityDelay, rtotPopup, oneTime, objects
                , integrationGetUrl, integrationSubmitUrl, isSupportLanguages);

        return settings;
    }

    /**
     * 解析pilotInfo中的信息
     */
    private ServiceSection parsePilotInfo(JsonObject jsonObject) {
        // 解析 service 数据
        String jsonId = JsonUtils.getString(jsonObject, "json_id");
        // A missing json_id is only reported; the empty or null value is still passed into the
        // ServiceSection.
        if (TextUtils.isEmpty(jsonId)) {
            Assertions.reportAssertion(context, "Node 'json_id' is missing, please update the SDK config file.");
        }

        Integer autopilotId = JsonUtils.getInteger(jsonObject, "autopilot_id");
        // A missing autopilot_id is reported and replaced by 0 so the section always carries a
        // number.
        if (autopilotId == null) {
            Assertions.reportAssertion(context, "Node 'autopilot_id' is missing, please update the SDK config file.");
            autopilotId = 0;
        }

        // 解析 userProperties 数据
        List<UserPropertyMeta> userProperties = new ArrayList<>();
        // Each element of custom_audience_properties becomes one entry, in array order; without
        // the array the list stays empty rather than null.
        JsonArray propertiesJsonArray = JsonUtils.getJsonArray(jsonObject, "custom_audience_properties");
        if (propertiesJsonArray != null) {
            for (JsonElement propertyMetaJsonElement : propertiesJsonArray) {
                UserPropertyMeta userPropertyMeta = UserPropertyMeta.parse(JsonUtils.toJsonObject(propertyMetaJsonElement));
                userProperties.add(userPropertyMeta);
            }
        }
        // 解析 globalEvents 数据
        List<String> globalEvents = null;
        // globalEvents stays null when user_behavior_app_events is absent but becomes a list,
        // possibly empty, when the array exists, so consumers can tell the two cases apart.
        JsonArray eventsJsonArray = JsonUtils.getJsonArray(jsonObject, "user_behavior_app_events");
        if (eventsJsonArray != null) {
            globalEvents = new ArrayList<>();
            for (JsonElement eventJsonElement : eventsJsonArray) {
                String eventName = parseEventName(eventJsonElement);
                if (!TextUtils.isEmpty(eventName)) {
                    globalEvents.add(eventName);
                }
            }
        }
        return new ServiceSection(userProperties, globalEvents, jsonId, autopilotId);
    }

    /**
     * 返回本地已注册但配置的 topics 节点中没有的 topic
     */
    private List<String> getMissingTopics(JsonObject jsonObject) {
        // Compares topicRegistry against the keys of the config's topics node: with registered
        // topics A and B and topics {A}, the result is [B].
        List<String> missingTopics = new ArrayList<>();
        JsonObject topicsRoot = JsonUtils.getJsonObject(jsonObject, "topics");
        // Without a topics node nothing is reported as missing, even though no registered topic is
        // present in the config.
        if (topicsRoot != null) {
            Set<String> remoteTopicIds = topicsRoot.keySet();
            Iterable<TopicInfo> allTopicInfo = topicRegistry.getAllTopics();
            for (TopicInfo topicInfo : allTopicInfo) {
                String topicId = topicInfo.getTopicId();
                if (!remoteTopicIds.contains(topicId)) {
                    missingTopics.add(topicId);
                }
            }
        }
        return missingTopics;
    }

    /**
     * 返回 app_meta 节点
     */
    private static JsonObject getAppMeta(JsonObject jsonObject) {
        // Shared by parseSettings and the two interval getters below, so all of them read the same
        // app_meta node.
        return JsonUtils.getJsonObject(jsonObject, "app_meta");
    }

    /**
     * 返回 app_meta 节点下的 remote_config_trigger_interval_secs 数据
     */
    private static JsonObject getTriggerIntervalConfig(JsonObject jsonObject) {
        // The trigger-interval node is nested inside app_meta, not at the config root.
        return JsonUtils.getJsonObject(getAppMeta(jsonObject), "remote_config_trigger_interval_secs");
    }

    /**
     * 返回 app_meta 节点下的 remote_config_get_interval_secs 数据
     */
    private static JsonObject getGetIntervalConfig(JsonObject jsonObject) {
        // The get-interval node is likewise nested inside app_meta.
        return JsonUtils.getJsonObject(getAppMeta(jsonObject), "remote_config_get_interval_secs");
    }

    /**
     * 返回 integration_get_url 的值
     */
    private static String getIntegrationGetUrl(JsonObject jsonObject) {
        // Read from the config root; paired with getIntegrationSubmitUrl when building
        // ServiceSettings.
        return JsonUtils.getString(jsonObject, "integration_get_url");
    }

    /**
     * Reads the submit URL from the config root, the counterpart of getIntegrationGetUrl.
     */
    private static String getIntegrationSubmitUrl(JsonObject jsonObject) {
        return JsonUtils.getString(jsonObject, "integration_submit_url");
    }

    /**
     * 解析 topic 定义数据
     */
    private Map<String, TopicInfo> parseTopicDefinitions(JsonObject jsonObject) {
        JsonObject topicsRoot = JsonUtils.getJsonObject(jsonObject, "topics");
        // This is the only topics-node reader here that reports a missing node; the returned empty
        // map also leaves parseTopicActions with nothing to build.
        if (topicsRoot == null) {
            Assertions.reportAssertion(context, "Node 'topics' is missing, please update the SDK config file.");
            return Collections.emptyMap();
        }

        Map<String, TopicInfo> exceptions = new HashMap<>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : topicsRoot.entrySet()) {
            String topicId = stringJsonElementEntry.getKey();
            JsonObject topicJsonObject = JsonUtils.toJsonObject(stringJsonElementEntry.getValue());
            String topicTypeStr = JsonUtils.getString(topicJsonObject, "topic_type");
            TopicType topicType = TopicType.fromValue(topicTypeStr);
            // Only in debuggable builds: when the raw topic_type string maps to LIFE_TIME but is
            // not LIFE_TIME's own value string, the string is reported as an unsupported type.
            if (topicType == TopicType.LIFE_TIME && AppUtils.isDebuggable(context)) {
                if (!TextUtils.equals(topicTypeStr, topicType.getValue())) {
                    Assertions.reportAssertion(context, "err: unsupported topic type '" + topicTypeStr + "', "
                            + "please upgrade the Autopilot SDK to the latest version.");
                }
            }

            String topicName = JsonUtils.getString(topicJsonObject, "topic_name");
            JsonObject paramsObj = JsonUtils.getJsonObject(topicJsonObject, "params");
            TopicParams topicParams = TopicParams.fromJsonObject(paramsObj);
            // An absent is_sp_lan is stored as false, and this TopicInfo value is what
            // parseTopicActions later passes to CaseFactory.
            Boolean sp_lan = JsonUtils.getBoolean(topicJsonObject, "is_sp_lan");
            if (sp_lan == null) {
                sp_lan = false;
            }
            TopicInfo topicInfo = new TopicInfo(topicId, topicType, topicName, topicParams, sp_lan);
            exceptions.put(topicId, topicInfo);
        }

        return exceptions;
    }

    /**
     * 获取topic和event的关系
     */
    private List<TopicEventMeta> parseTopicEvents(JsonObject jsonObject) {
        // Produces one TopicEventMeta per topic that has an "events" array; topics without that
        // array get no entry, unlike buildEventTopicMap, which reads "app_events".
        JsonObject topics = JsonUtils.getJsonObject(jsonObject, "topics");
        if (topics == null) {
            return Collections.emptyList();
        }
        List<TopicEventMeta> topicEventMetas = new ArrayList<>();

        for (Map.Entry<String, JsonElement> stringJsonElementEntry : topics.entrySet()) {
            String key = stringJsonElementEntry.getKey();
            JsonElement value = stringJsonElementEntry.getValue();
            JsonObject topicConfigJson = JsonUtils.toJsonObject(value);
            JsonArray appEvents = JsonUtils.getJsonArray(topicConfigJson, "events");
            if (appEvents != null) {
                List<String> eventNames = new ArrayList<>();
                for (JsonElement eventJson : appEvents) {
                    String name = parseEventName(eventJson);
                    if (!TextUtils.isEmpty(name)) {
                        eventNames.add(name);
                    }
                }
                // If every name in the array is invalid the entry is still added with an empty
                // name list.
                TopicEventMeta topicEventMeta = new TopicEventMeta(key, eventNames);
                topicEventMetas.add(topicEventMeta);
            }
        }
        return topicEventMetas;
    }

    /**
     * 获取event和topic的关系
     */
    private List<AppEventMeta> parseEventTopics(JsonObject jsonObject) {

        // Entries from buildEventTopicMap are flagged false and entries from other_app_events are
        // flagged true.
        List<AppEventMeta> appEventMetas = new ArrayList<>();

        Map<String, Set<String>> appEventToTopicsMap = buildEventTopicMap(jsonObject);
        for (Map.Entry<String, Set<String>> entry : appEventToTopicsMap.entrySet()) {
            AppEventMeta appEventMeta = new AppEventMeta(entry.getKey(), new ArrayList<>(entry.getValue()), false);

            appEventMetas.add(appEventMeta);
        }

        // Events listed in other_app_events carry no topics; they are appended after all mapped
        // events.
        JsonArray otherAppEvents = JsonUtils.getJsonArray(jsonObject, "other_app_events");
        if (otherAppEvents != null) {
            for (JsonElement eventJson : otherAppEvents) {
                String name = parseEventName(eventJson);
                if (!TextUtils.isEmpty(name)) {
                    AppEventMeta appEventMeta = new AppEventMeta(name, Collections.<String>emptyList(), true);
                    appEventMetas.add(appEventMeta);
                }
            }
        }

        return appEventMetas;
    }

    /**
     * 构建event和触发topic的关系
     */
    @NonNull
    private Map<String, Set<String>> buildEventTopicMap(JsonObject jsonObject) {
        // Builds a map from event name to the ids of the topics that event triggers, first from
        // each topic's app_events array, then overwritten for global events.
        Map<String, Set<String>> appEventToTopicsMap = new HashMap<>();
        // Collects ONE_DAY topics and topics whose type reports isLifeTime; every global event is
        // later mapped to this set.
        Set<String> lifetimeTopicsSet = new HashSet<>();

        // 解析 topicEvents 数据
        JsonObject topicsRoot = JsonUtils.getJsonObject(jsonObject, "topics");
        if (topicsRoot != null) {
            for (Map.Entry<String, JsonElement> stringJsonElementEntry : topicsRoot.entrySet()) {
                String topicId = stringJsonElementEntry.getKey();
                JsonObject topicJsonObject = JsonUtils.toJsonObject(stringJsonElementEntry.getValue());
                if (topicJsonObject == null) {
                    Assertions.reportAssertion(context, "topicId : " + topicId + " topic json is invalid");
                    continue;
                }
                String topicTypeStr = JsonUtils.getString(topicJsonObject, "topic_type");
                TopicType topicType = TopicType.fromValue(topicTypeStr);
                if (topicType == TopicType.ONE_DAY || topicType.isLifeTime()) {
                    lifetimeTopicsSet.add(topicId);
                }
                // 解析 topic app events 数据
                JsonArray appEvents = JsonUtils.getJsonArray(topicJsonObject, "app_events");
                // Each valid event name in a topic's app_events gains this topic id: topic A
                // listing [x] and topic B listing [x, y] give x={A,B}, y={B}.
                if (appEvents != null) {
                    for (JsonElement eventJson : appEvents) {
                        String eventName = parseEventName(eventJson);
                        addToSetMap(appEventToTopicsMap, eventName, topicId);
                    }
                }
            }
        }
        // 解析 app events 数据
        JsonArray eventsJsonArray = JsonUtils.getJsonArray(jsonObject, "app_events");
        // These four internal events always count as global, even when the config's app_events
        // array is absent.
        String[] internalEvents = {
                "main_app_open",
                "get_remote_config",
                "active",
                "main_app_close",
        };
        List<String> eventList = new ArrayList<>(Arrays.asList(internalEvents));
        if (eventsJsonArray != null) {
            for (JsonElement eventJson : eventsJsonArray) {
                String eventName = parseEventName(eventJson);
                // Config-defined global events are appended after the internal ones, skipping
                // repeats and invalid names.
                if (!TextUtils.isEmpty(eventName) && !eventList.contains(eventName)) {
                    eventList.add(eventName);
                }
            }
        }

        // All global events share this one read-only view of the lifetime set rather than getting
        // their own copies.
        final Set<String> globalEventToTopics = Collections.unmodifiableSet(lifetimeTopicsSet);
        for (String eventName : eventList) {
            // A global name replaces any topic-level set for the same name: with the example
            // above, app_events [y] and A as the only lifetime topic, y changes from {B} to {A}
            // and an assertion is reported, while x keeps {A,B}.
            if (appEventToTopicsMap.put(eventName, globalEventToTopics) != null) {
                // 全局 event 会覆盖某个 topic 定义的同名 event
                Assertions.reportAssertion(context, "EventName : \"" + eventName + "\" is defined in both global app event and topic app event node");
            }
        }
        return appEventToTopicsMap;
    }

    /**
     * 解析 asset 中的配置并交给 configStore
     */
    void upgradeFromAsset() {
        // Runs synchronously on the caller's thread; both configStore callbacks happen before this
        // method returns.
        Logger.debug("UpgradeUpdater", "upgradePilotConfigFromAsset start");

        long startTime = System.currentTimeMillis();

        // Settings and topic definitions are parsed first because the second config's topic cases
        // depend on both.
        ServiceSettings settings = parseSettings(configJson);
        Map<String, TopicInfo> exceptions = parseTopicDefinitions(configJson);

        // autopilot_name is only checked for presence; its value is not placed in either
        // ServiceConfig.
        String autopilotName = JsonUtils.getString(configJson, "autopilot_name");
        if (TextUtils.isEmpty(autopilotName)) {
            Assertions.reportAssertion(context, "Node 'autopilot_name' is missing, please update the SDK config file.");
        }

        // Every builder call here parses configJson independently, so each topics-node parser
        // walks the same JSON again.
        ServiceConfig serviceConfig = new ServiceConfig.ServiceConfigBuilder()
                .setRouting(parsePilotInfo(configJson))
                .setSettings(settings)
                .setEvents(parseTopicEvents(configJson))
                .setNames(getMissingTopics(configJson))
                .setBindings(parseEventTopics(configJson))
                .setRules(new ArrayList<>(exceptions.values()))
                .setLabels(parseMicroLifeTimeVariations(configJson))
                .setMetadata(parseOccasionManagement(configJson))
                .build();
        // The first delivery carries routing, settings, events, missing topics, event bindings,
        // topic rules, labels and occasion metadata, but no topic cases.
        configStore.onConfigReady(serviceConfig);


        // The second config is built with only extras set, holding the topic cases that passed
        // topicFilter.
        ServiceConfig serviceConfig1 = new ServiceConfig.ServiceConfigBuilder()
                .setExtras(parseTopicActions(configJson, exceptions, settings))
                .build();
        // Delivered after the main config, so the callback receives the definitions before the
        // cases built from them.
        configStore.onConfigReady(serviceConfig1);

        // Elapsed wall-clock time in milliseconds, measured from just before parseSettings.
        Logger.debug("UpgradeUpdater", "upgradePilotConfigFromAsset done: "
                + "duration = " + (System.currentTimeMillis() - startTime));
    }

}
