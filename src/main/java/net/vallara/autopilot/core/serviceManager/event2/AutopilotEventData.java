/*
 * Holds one immutable event record and converts it between a JSON string and a Gson object.
 * fromJson parses the string and picks a type of 0, 1 or 2 from the shape of its "data" object. It
 * fills a Builder, and build() calls the private constructor, which turns nulls into empty strings
 * or collections and wraps the collections as unmodifiable. toJson writes the shared fields and
 * hands the "data" body to putData, whose layout depends on type. toBuilder copies an event back
 * into a Builder so its cases can be dropped or renamed before building a new instance.
 */
package net.vallara.autopilot.core.serviceManager.event2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.vallara.autopilot.core.AppContext;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.StringUtils;

public class AutopilotEventData {
    /**
     * Local id supplied to fromJson and written out as "cid".
     */
    private final long eventId;
    /**
     * Timestamp supplied to fromJson; it is kept apart from eventTime, which is the event's own
     * "ts".
     */
    private final long timeStamp;
    /**
     * When the builder never had setFixed called, this copies needToFix.
     */
    private final boolean fixed;
    @NonNull
    private final String accountId;
    private final String id;
    private final long eventTime;
    private final String name;
    private final Double value;
    private final String eventMetaType;
    /**
     * Selects the "data" layout in putData: 1 writes a single topic case, 0 and 2 write parallel
     * case arrays, and any other value writes an empty object.
     */
    private final int type;
    private final boolean needToFix;
    private final String adNetwork;
    private final String sessionId;
    private final List<EventCase> eventCases;
    private final List<String> objectIds;
    /**
     * Written as "ver" inside "params", and only when params is non-empty.
     */
    private final int version;
    /**
     * Integer keys become string keys under "params.vals" when serialized.
     */
    private final Map<Integer, String> params;
    private final Context context;

    private AutopilotEventData(Context context, String id, String name, Double value, boolean needToFix,
                               String adNetwork, int type, @Nullable String eventMetaType, long eventTime,
                               String sessionId, List<EventCase> eventCases, List<String> objectIds, @Nullable Map<Integer, String> params, int version, long eventId,
                               long timeStamp, boolean fixed, String accountId) {
        this.context = context;
        this.value = value;
        this.needToFix = needToFix;
        this.type = type;
        this.version = version;
        this.eventId = eventId;
        this.timeStamp = timeStamp;
        this.fixed = fixed;
        // From here on, null text fields become "" and null collections become empty ones, so the
        // getters and toJson never meet null for these fields.
        this.accountId = accountId != null ? accountId : "";

        this.eventMetaType = eventMetaType != null ? eventMetaType : "";
        // An empty or null id gets a random UUID, so each built event has an id; toBuilder carries
        // the id over, so a rebuilt event keeps it.
        this.id = !TextUtils.isEmpty(id) ? id : UUID.randomUUID().toString();
        this.name = name != null ? name : "";
        this.adNetwork = adNetwork != null ? adNetwork : "";
        // Zero or negative times are stored as 0.
        this.eventTime = eventTime > 0 ? eventTime : 0;
        this.sessionId = sessionId != null ? sessionId : "";
        this.eventCases = eventCases != null ? Collections.unmodifiableList(eventCases) : Collections.<EventCase>emptyList();
        this.objectIds = objectIds != null ? Collections.unmodifiableList(objectIds) : Collections.<String>emptyList();
        this.params = params != null ? Collections.unmodifiableMap(params) : Collections.<Integer, String>emptyMap();
    }

    public static Builder builder(Context context, String name, int type) {
        return new Builder(context, name, type);
    }

    /**
     * Returns null only when the string does not parse as a JSON object; otherwise it always
     * returns an event, with missing fields left to the constructor's defaults.
     */
    @Nullable
    public static AutopilotEventData fromJson(Context context, String jsonEvent, long eventId, long timeStamp, boolean fixed, String accountId) {
        JsonObject eventObj = JsonUtils.parseObject(jsonEvent);
        if (eventObj == null) {
            return null;
        }
        String eventName = JsonUtils.getString(eventObj, "name");
        String eventId2 = JsonUtils.getString(eventObj, "id");
        String sid = JsonUtils.getString(eventObj, "sid");
        Double val = JsonUtils.getDouble(eventObj, "val");
        Long ts = JsonUtils.getLong(eventObj, "ts");
        Boolean needToFix = JsonUtils.getBoolean(eventObj, "needToFix");
        if (needToFix == null) {
            needToFix = false;
        }
        String adNetwork = JsonUtils.getString(eventObj, "ad_network");

        String eventMetaType = JsonUtils.getString(JsonUtils.getJsonObject(eventObj, "event_meta"), "action_occasion_type");

        Builder builder;
        JsonObject dataObject = JsonUtils.getJsonObject(eventObj, "data");
        // No "data" object means type 0 with no cases.
        if (dataObject == null) {
            // 没有数据的事件
            builder = new Builder(context, eventName, 0);
        } else if (dataObject.has("topic_id")) {
            builder = new Builder(context, eventName, 1);
            String topicId = JsonUtils.getString(dataObject, "topic_id");
            String caseId = JsonUtils.getString(dataObject, "case_id");
            String topicType = JsonUtils.getString(dataObject, "topic_type");
            EventCase eventCase = new EventCase(topicId, caseId, topicType);
            builder.addEventCase(eventCase);

            parseObjectIds(builder, dataObject);

            parseParams(builder, dataObject);
        } else if (dataObject.has("tp_id")) {
            builder = new Builder(context, eventName, 1);
            String topicId = JsonUtils.getString(dataObject, "tp_id");
            String caseId = JsonUtils.getString(dataObject, "ca_id");
            String topicType = JsonUtils.getString(dataObject, "tp_type");
            EventCase eventCase = new EventCase(topicId, caseId, topicType);
            builder.addEventCase(eventCase);

            parseObjectIds(builder, dataObject);

            parseParams(builder, dataObject);
        } else {
            // 有 event meta 时 type 为 2，否则为 0
            int type = TextUtils.isEmpty(eventMetaType) ? 0 : 2;

            builder = new Builder(context, eventName, type);
            JsonArray cases = JsonUtils.getJsonArray(dataObject, "cases");
            JsonArray topicTypes = JsonUtils.getJsonArray(dataObject, "tp_types");
            if (cases != null) {
                EventCase eventCase;
                int size = cases.size();
                for (int i = 0; i < size; i++) {
                    String caseId = JsonUtils.asString(cases.get(i));

                    String topicType = null;
                    if (topicTypes != null) {
                        // When tp_types is shorter than cases, the extra cases keep a null topic
                        // type and a bug is reported for each one. For example, cases ["a","b"]
                        // with tp_types ["x"] gives a/x and b/null, plus one report. A missing
                        // tp_types array leaves every topic type null and reports nothing.
                        if (topicTypes.size() > i) {
                            topicType = JsonUtils.asString(topicTypes.get(i));
                        } else {
                            Assertions.reportBug(context, "AutopilotEventData fromJson cases.length does not equal topicTypes.length \n" +
                                    "cases: " + cases.toString() + "\ntopicTypes: " + topicTypes.toString());
                        }
                    }
                    // List-form cases never have a topic id.
                    eventCase = new EventCase(null, caseId, topicType);
                    builder.addEventCase(eventCase);
                }
            }
        }
        // eventTime takes the JSON "ts" and falls back to the supplied timeStamp; timeStamp itself
        // always keeps the supplied value.
        return builder
                .setId(eventId2)
                .setNeedToFix(needToFix)
                .setFixed(fixed)
                .setAdNetwork(adNetwork)
                .setEventId(eventId)
                .setSessionId(sid)
                .setValue(val)
                .setTimestamp(ts == null ? timeStamp : ts)
                .setTimeStamp(timeStamp)
                .setEventMetaType(eventMetaType)
                .setAccountId(accountId)
                .build();
    }

    private void putData(JsonObject eventJson) {
        JsonObject dataJson = new JsonObject();
        switch (type) {
            // Only the first case is written. An event with three cases in type 1 serializes just
            // the first one's tp_id, tp_type and ca_id, and any empty value among them is left
            // out.
            case 1: {
                if (eventCases.size() > 0) {
                    /*
                    event2:
                    data {
                        tp_id
                        tp_type
                        ca_id
                    }
                     */
                    EventCase eventCase = eventCases.get(0);
                    addPropertyIfPresent(dataJson, "tp_id", eventCase.getTopicId());
                    addPropertyIfPresent(dataJson, "tp_type", eventCase.getTopicType());
                    addPropertyIfPresent(dataJson, "ca_id", eventCase.getCaseId());
                }
                if (objectIds.size() > 0) {
                    dataJson.add("obj_ids", JsonUtils.toJsonArray(objectIds));
                }
                if (params.size() > 0) {
                    JsonObject paramsObject = new JsonObject();
                    paramsObject.addProperty("ver", version);

                    JsonObject valuesObject = new JsonObject();
                    for (Map.Entry<Integer, String> entry : params.entrySet()) {
                        // Params with empty values are dropped, so "vals" can be an empty object
                        // while "ver" is still written.
                        addPropertyIfPresent(valuesObject, String.valueOf(entry.getKey()), entry.getValue());
                    }
                    paramsObject.add("vals", valuesObject);
                    dataJson.add("params", paramsObject);
                }
            }
            break;
            case 0:
            case 2: {
                /*
                event1:
                data {
                    cases:[]
                    tp_types:[]
                }
                 */
                if (eventCases.size() > 0) {
                    ArrayList<String> cases = new ArrayList<>();
                    ArrayList<String> tps = new ArrayList<>();
                    for (EventCase eventCase : eventCases) {
                        // A case with an empty case id is skipped together with its topic type,
                        // which keeps "cases" and "tp_types" aligned by index.
                        if (!TextUtils.isEmpty(eventCase.getCaseId())) {
                            cases.add(eventCase.getCaseId());
                            tps.add(eventCase.getTopicType());
                        }
                    }
                    if (cases.size() > 0) {
                        dataJson.add("cases", JsonUtils.toJsonArray(cases));
                    }
                    // tp_types is written only when at least one entry is "one_time" or
                    // "rtot_popup". For example, [null, "one_time"] is written as is, while ["a",
                    // "b"] is left out completely.
                    if (tps.size() > 0 && containsAny(tps, Arrays.asList("one_time", "rtot_popup"))) {
                        dataJson.add("tp_types", JsonUtils.toJsonArray(tps));
                    }
                }
            }
            break;
            default:
                break;
        }
        // "data" is always present, even as an empty object.
        eventJson.add("data", dataJson);
    }

    private static void addPropertyIfPresent(@NonNull JsonObject json, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            json.addProperty(key, value);
        }
    }

    private static void parseObjectIds(Builder builder, JsonObject dataObject) {
        JsonArray objectIdsArray = JsonUtils.getJsonArray(dataObject, "obj_ids");
        if (objectIdsArray != null) {
            for (JsonElement objectIdElement : objectIdsArray) {
                builder.addObjectId(JsonUtils.asString(objectIdElement));
            }
        }
    }

    /**
     * Returns true at the first non-empty token of source that appears in list; null and empty
     * tokens never match.
     */
    private static boolean containsAny(List<String> source, List<String> list) {
        for (String token : source) {
            if (!TextUtils.isEmpty(token)) {
                if (list.contains(token.intern())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void parseParams(Builder builder, JsonObject dataObject) {
        // A missing "params", or a missing "vals" inside it, ends parsing quietly; "ver" is still
        // applied when "vals" is absent.
        JsonObject params = JsonUtils.getJsonObject(dataObject, "params");
        if (params == null) {
            return;
        }
        Integer version = JsonUtils.getInteger(params, "ver");
        if (version != null) {
            builder.setVersion(version);
        }
        JsonObject paramValues = JsonUtils.getJsonObject(params, "vals");
        if (paramValues == null) {
            return;
        }
        try {
            for (Map.Entry<String, JsonElement> entry : paramValues.entrySet()) {
                // A key that is not an integer throws here and ends the loop. Entries already put
                // and the version stay on the builder, and the rest are dropped and reported.
                int key = Integer.parseInt(entry.getKey());
                String value = JsonUtils.asString(entry.getValue());
                if (!TextUtils.isEmpty(value)) {
                    builder.putParam(key, value);
                }
            }
        } catch (NumberFormatException e) {
            Assertions.reportBug(AppContext.getContext(), "AutopilotEventDataaddParams error dataJson = " + JsonUtils.toJsonString(dataObject), e);
        }
    }

    /**
     * The new builder starts from this event's unmodifiable lists and map. removeInvalidCases and
     * updateCaseId replace the case list instead of changing it.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the event's own time (JSON "ts"), not the value from getTimeStamp.
     */
    public long getTimestamp() {
        return eventTime;
    }

    public boolean isFixed() {
        return fixed;
    }

    public List<EventCase> getEventCases() {
        return eventCases;
    }

    public long getEventId() {
        return eventId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @NonNull
    public String getAccountId() {
        return accountId;
    }

    /**
     * True only for type 1 when the first case has topic type "objects".
     */
    public boolean isObjectsEvent() {
        return type == 1 && eventCases.size() > 0 &&
                "objects".equals(eventCases.get(0).getTopicType());
    }

    /**
     * Writes id, cid, name and ts every time. sid, val, ad_network and event_meta are written only
     * when set, and needToFix only when true. fixed, timeStamp and accountId are never written, so
     * fromJson takes them as arguments instead.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("cid", eventId);
        json.addProperty("name", name);
        json.addProperty("ts", eventTime);

        if (!TextUtils.isEmpty(sessionId)) {
            json.addProperty("sid", sessionId);
        }

        if (value != null) {
            json.addProperty("val", value);
        }
        if (needToFix) {
            json.addProperty("needToFix", true);
        }
        if (!TextUtils.isEmpty(adNetwork)) {
            json.addProperty("ad_network", adNetwork);
        }
        if (!TextUtils.isEmpty(eventMetaType)) {
            JsonObject eventMeta = new JsonObject();
            eventMeta.addProperty("action_occasion_type", eventMetaType);
            json.add("event_meta", eventMeta);
        }
        putData(json);
        return json;
    }

    /**
     * Returns an empty string unless the app is debuggable.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        if (AppUtils.isDebuggable(AppContext.getContext())) {
            sb.append("Event Id: ")
                    .append(eventId)
                    .append("\nTimeStamp: ")
                    .append(timeStamp)
                    .append("\nNeedToFix: ")
                    .append(fixed)
                    .append("\nccountId: ")
                    .append(accountId)
                    .append("\nJson: ")
                    .append(JsonUtils.formatJson(toJson().toString()));
        }
        return sb.toString();
    }


    /**
     * Setters return this for chaining; nothing is validated until build(), where the constructor
     * applies its defaults.
     */
    public static class Builder {

        private final Context context;
        private final int type;
        private final String name;
        private String id;
        private long timeStamp;
        private long eventTime;
        private boolean needToFix;
        private Double value;
        private String adNetwork;
        private String sessionId;
        /**
         * A boxed Boolean, so build() can tell whether setFixed was called.
         */
        private Boolean fixed;
        private long eventId;
        private List<EventCase> eventCases;
        private List<String> objectIds;
        private int version;
        private Map<Integer, String> params;
        private String eventMetaType;
        private String accountId;

        public Builder(Context context, String name, int type) {
            this.context = context;
            this.type = type;
            this.name = name;
        }

        /**
         * Copies every field, including the generated id, so a rebuilt event keeps its identity.
         */
        private Builder(AutopilotEventData event) {
            context = event.context;
            type = event.type;
            name = event.name;
            id = event.id;
            value = event.value;
            needToFix = event.needToFix;
            adNetwork = event.adNetwork;
            eventTime = event.eventTime;
            sessionId = event.sessionId;
            eventCases = event.eventCases;
            objectIds = event.objectIds;
            params = event.params;
            version = event.version;
            eventId = event.eventId;
            timeStamp = event.timeStamp;
            fixed = event.fixed;
            accountId = event.accountId;
            eventMetaType = event.eventMetaType;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        /**
         * The map is created on first use; putting an existing key replaces its value.
         */
        @SuppressLint("UseSparseArrays")
        public Builder putParam(int key, String value) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(key, value);
            return this;
        }

        /**
         * Sets eventTime (the JSON "ts"); setTimeStamp below sets the separate timeStamp.
         */
        public Builder setTimestamp(long timeStamp) {
            this.eventTime = timeStamp;
            return this;
        }

        public Builder setValue(Double value) {
            this.value = value;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder addEventCases(List<EventCase> cases) {
            if (this.eventCases == null) {
                this.eventCases = new ArrayList<>();
            }
            this.eventCases.addAll(cases);
            return this;
        }

        public Builder addEventCase(EventCase eventCase) {
            if (this.eventCases == null) {
                this.eventCases = new ArrayList<>();
            }
            this.eventCases.add(eventCase);
            return this;
        }

        public Builder setNeedToFix(boolean needToFix) {
            this.needToFix = needToFix;
            return this;
        }

        /**
         * When fixed was never set, it falls back to the current needToFix.
         */
        public AutopilotEventData build() {
            return new AutopilotEventData(context, id, name, value, needToFix, adNetwork, type,
                    eventMetaType, eventTime, sessionId, eventCases, objectIds, params, version,
                    eventId, timeStamp, fixed != null ? fixed : needToFix, accountId);
        }

        /**
         * Expects eventCases to have been set. It keeps only cases whose case id is non-empty and
         * passes StringUtils.isInvalid, and it swaps in the new list only when something was
         * dropped. For example, ["a", "", "b"] becomes ["a", "b"] and the method returns true.
         */
        public boolean removeInvalidCases() {
            boolean isRemove = false;
            int size = eventCases.size();
            if (size > 0) {
                boolean invalid;
                invalid = false;
                ArrayList<EventCase> newList = new ArrayList<>();
                for (EventCase eventCase : eventCases) {
                    String caseId = eventCase.getCaseId();
                    if (!TextUtils.isEmpty(caseId) && !StringUtils.isInvalid(caseId)) {
                        newList.add(eventCase);
                    } else {
                        invalid = true;
                    }
                }
                if (invalid) {
                    eventCases = newList;
                    isRemove = true;
                }
            }
            return isRemove;
        }

        public Builder setAdNetwork(String adNetwork) {
            this.adNetwork = adNetwork;
            return this;
        }

        public Builder setFixed(boolean fixed) {
            this.fixed = fixed;
            return this;
        }

        public Builder setEventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public List<EventCase> getEventCases() {
            return eventCases;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder addObjectId(String objectId) {
            if (this.objectIds == null) {
                this.objectIds = new ArrayList<>();
            }
            objectIds.add(objectId);
            return this;
        }

        public Builder setEventMetaType(String eventMetaType) {
            this.eventMetaType = eventMetaType;
            return this;
        }

        public Builder setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        /**
         * 替换CaseId并返回替换结果
         */
        public boolean updateCaseId(String replacedCaseId, String replaceToCaseId) {
            // Every case whose id matches, with null matching null, is rebuilt with the new id
            // while its topic id and type stay the same. The list is swapped and true is returned
            // only when at least one case matched. Like removeInvalidCases, it expects eventCases
            // to be set.
            boolean isRemove = false;
            int size = eventCases.size();
            if (size > 0) {
                boolean invalid;
                invalid = false;
                ArrayList<EventCase> newList = new ArrayList<>();
                for (EventCase eventCase : eventCases) {
                    if (TextUtils.equals(replacedCaseId, eventCase.getCaseId())) {
                        newList.add(new EventCase(eventCase.getTopicId(), replaceToCaseId, eventCase.getTopicType()));
                        invalid = true;
                    } else {
                        newList.add(eventCase);
                    }
                }
                if (invalid) {
                    eventCases = newList;
                    isRemove = true;
                }
            }
            return isRemove;
        }
    }
}
