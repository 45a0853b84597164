/*
 * Holds one topic case's variations JSON so typed values can be read by variation name, and can be
 * written to and rebuilt from an Android Parcel. Each getter looks up the named variation, picks
 * one entry from its values array by the variation's strategy when such an array exists, reads
 * that entry's value, and logs what it returns. Most getters report an assertion and return the
 * caller's default when nothing is found. updateCurrentCaseAndLogTest records this case as the
 * topic's current case according to the topic type's lifecycle, then logs a test event when that
 * lifecycle calls for it.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.MembersImpl;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.Topic;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.Logger;

public final class TopicConfig implements Parcelable {
    private final String caseId;
    private final boolean isDefault;
    private final JsonObject variations;
    private final String topicId;
    private final TopicType topicType;
    /**
     * Attached to the test event in logTestEvent and written to the parcel; null unless
     * setObjectId was called.
     */
    private String objectId;
    /**
     * Its name is written to the parcel and logged as the account ID unless it equals
     * Topic.DEFAULT.
     */
    private Topic routerContext;

    public TopicConfig(@NonNull Topic routerContext, @NonNull TopicCase topicCase, @NonNull TopicInfo topicInfo) {
        topicId = topicCase.getTopicId();
        caseId = topicCase.getCaseId();
        isDefault = topicCase.isDefaultCase();
        variations = topicCase.getVariations();
        topicType = topicInfo.getType();
        this.routerContext = routerContext;
    }

    /**
     * With a non-empty values array, the value comes from one chosen entry; otherwise it is read
     * from the variation's own value field. For example, strategy random with values
     * [{"value":true},{"value":false}] returns either entry's value, each with equal chance. A
     * missing variation or value reports an assertion and returns defaultValue.
     */
    public boolean getBoolean(@NonNull Context context, @NonNull String variationName, boolean defaultValue) {
        JsonObject variationToUse = getVariationJson(variationName);
        if (variationToUse != null) {
            JsonArray array = JsonUtils.getArray(variationToUse, "values");
            // An empty values array is ignored and the top-level value field is read instead.
            if (array != null && array.size() > 0) {
                variationToUse = JsonUtils.asObject(array.get(getVariationIndex(getStrategy(variationToUse), array.size())));
            }
            Boolean result = JsonUtils.getBoolean(variationToUse, "value");
            if (result != null) {
                return logGetVariationAndReturn(routerContext, topicId, variationName, result);
            }
        }
        debugAssertGetVariationNullResult(context, topicId, variationName);
        return defaultValue;
    }

    /**
     * Same lookup as getBoolean, reading a double.
     */
    public double getDouble(@NonNull Context context, @NonNull String variationName, double defaultValue) {
        JsonObject variationToUse = getVariationJson(variationName);
        if (variationToUse != null) {
            JsonArray array = JsonUtils.getArray(variationToUse, "values");
            if (array != null && array.size() > 0) {
                variationToUse = JsonUtils.asObject(array.get(getVariationIndex(getStrategy(variationToUse), array.size())));
            }
            Double result = JsonUtils.getDouble(variationToUse, "value");
            if (result != null) {
                return logGetVariationAndReturn(routerContext, topicId, variationName, result);
            }
        }
        debugAssertGetVariationNullResult(context, topicId, variationName);
        return defaultValue;
    }

    /**
     * Always returns a MembersImpl, empty when the variation or its members_type schema is
     * missing. members_type maps member names to a type name; it may be a JSON object, or a string
     * holding JSON under the key member_type. With a values array one entry is chosen and each
     * member is read as an object with a value key; without one, the value field is parsed as an
     * object whose members are the values themselves.
     */
    public MembersImpl getMembers(@NonNull Context context, @NonNull String variationName) {
        MembersImpl resultNow = new MembersImpl(topicId, variationName);
        JsonObject jsonObjectNow = getVariationJson(variationName);

        if (jsonObjectNow == null) {
            debugAssertGetVariationNullResult(context, topicId, variationName);
            return resultNow;
        }
        JsonObject members_type = JsonUtils.getObject(jsonObjectNow, "members_type");
        if (members_type == null) {
            members_type = JsonUtils.parseObject(JsonUtils.getString(jsonObjectNow, "member_type"));
        }
        if (members_type == null) {
            Assertions.reportAssertion(context, "getVariationToTestNow err occur, topicID:" + topicId + " variationName:" + variationName +
                    " msg: node \"members_type\" is missing");
            return resultNow;
        }
        JsonArray array = JsonUtils.getArray(jsonObjectNow, "values");
        if (array != null) {
            // An empty values array yields no members rather than falling back to the value field.
            jsonObjectNow = array.size() > 0 ? JsonUtils.asObject(array.get(getVariationIndex(getStrategy(jsonObjectNow), array.size()))) : null;
            if (jsonObjectNow != null) {
                fillMembersValues(context, topicId, resultNow, members_type, jsonObjectNow, true);
            }
        } else {
            jsonObjectNow = JsonUtils.parseObject(JsonUtils.getString(jsonObjectNow, "value"));
            if (jsonObjectNow != null) {
                fillMembersValues(context, topicId, resultNow, members_type, jsonObjectNow, false);
            }
        }
        return logGetVariationAndReturn(routerContext, topicId, variationName, resultNow);

    }

    // withValueKey: each member is an object holding its value under "value"; otherwise the member is the value itself
    private void fillMembersValues(Context context, String topicId, MembersImpl resultNow, JsonObject members_type, JsonObject jsonObjectNow, boolean withValueKey) {
        // Iterates the schema, not the data, so data keys absent from members_type are ignored and
        // members absent from the data are simply not put.
        for (Map.Entry<String, JsonElement> entry : members_type.entrySet()) {
            String valueType = JsonUtils.asString(entry.getValue());
            JsonObject value_value_key_now = null;
            JsonElement elementNow = null;
            if (withValueKey) {
                value_value_key_now = JsonUtils.getObject(jsonObjectNow, entry.getKey());
                if (value_value_key_now != null) {
                    elementNow = value_value_key_now.get("value");
                }
            } else {
                if (jsonObjectNow != null) {
                    elementNow = jsonObjectNow.get(entry.getKey());
                }
            }

            // Type names other than these four are skipped; empty strings and null booleans or
            // doubles are not put either.
            switch (valueType) {
                case "string":
                    String stringNow = JsonUtils.asString(elementNow);
                    if (!TextUtils.isEmpty(stringNow)) {
                        resultNow.putString(entry.getKey(), stringNow);
                    }
                    break;
                case "url":
                    Resource resourceNow;
                    if (withValueKey) {
                        // The whole member object, not just its value, is passed when the member
                        // carries a value key.
                        resourceNow = Resource.createResource(context, topicId, value_value_key_now);
                    } else {
                        resourceNow = Resource.createResource(context, topicId, JsonUtils.asString(elementNow));
                    }
                    if (resourceNow != null) {
                        resultNow.putResource(entry.getKey(), resourceNow);
                    }
                    break;
                case "boolean":
                    Boolean boolNow = JsonUtils.asBoolean(elementNow);
                    if (boolNow != null) {
                        resultNow.putBoolean(entry.getKey(), boolNow);
                    }
                    break;
                case "double":
                    Double doubleNow = JsonUtils.asDouble(elementNow);
                    if (doubleNow != null) {
                        resultNow.putDouble(entry.getKey(), doubleNow);
                    }
                    break;
            }

        }
    }


    /**
     * Returns null without an assertion when the variation is missing. The index check tolerates
     * an empty values array by using the variation object itself; the resulting Resource may be
     * null and is logged either way.
     */
    public Resource getResource(Context context, @NonNull String variationName) {
        JsonObject variationToUse = getVariationJson(variationName);
        if (variationToUse == null) {
            return null;
        }
        JsonArray array = JsonUtils.getArray(variationToUse, "values");
        if (array != null) {
            int index = getVariationIndex(getStrategy(variationToUse), array.size());
            if (index < array.size()) {
                variationToUse = JsonUtils.asObject(array.get(index));
            }
        }
        Resource result = Resource.createResource(context, topicId, variationToUse);
        return logGetVariationAndReturn(routerContext, topicId, variationName, result);
    }

    /**
     * Localized text is tried first, then the usual values or value lookup. An empty result there
     * returns defaultValue, logged but without an assertion. For example, langs {"xx":["A","B"]}
     * with strategy random and a device tag of xx returns A or B.
     */
    public String getString(@NonNull Context context, @NonNull String variationName, @Nullable String defaultValue) {

        JsonObject variationToUse = getVariationJson(variationName);
        if (variationToUse == null) {
            debugAssertGetVariationNullResult(context, topicId, variationName);
            return defaultValue;
        }
        String result = null;

        // langs is checked before language, so a variation with both uses only langs; if langs has
        // no entry for the tag, lookup falls through to value, not to language.
        if (variationToUse.has("langs")) {
            result = getVariationInLanguageList(variationToUse, AppUtils.getLanguageTag());
        } else if (variationToUse.has("language")) {
            result = getVariationInLanguage(variationToUse, AppUtils.getLanguageTag());
        }

        if (TextUtils.isEmpty(result)) {
            JsonArray array = JsonUtils.getArray(variationToUse, "values");
            if (array != null && array.size() > 0) {
                variationToUse = JsonUtils.asObject(array.get(getVariationIndex(getStrategy(variationToUse), array.size())));
            }
            result = JsonUtils.getString(variationToUse, "value");
        }
        if (TextUtils.isEmpty(result)) {
            return logGetVariationAndReturn(routerContext, topicId, variationName, defaultValue);
        } else {
            return logGetVariationAndReturn(routerContext, topicId, variationName, result);
        }
    }

    public JsonObject getVariations() {
        // Returns the held object itself, so changes made by the caller are seen by every later
        // getter and by writeToParcel.
        return variations;
    }

    public void setObjectId(String objectUuid) {
        this.objectId = objectUuid;
    }

    public void updateCurrentCaseAndLogTest(@NonNull EventLogService eventLogService, @NonNull CurrentCaseModel currentCaseModel) {
        // Passes whether a new current case was actually saved, which decides the event for
        // ONE_DAY and LIFE_TIME topics.
        boolean realUpdate = updateCurrentCase(currentCaseModel, new CurrentCase(topicId, caseId, isDefault));
        logTestEvent(eventLogService, realUpdate);
    }

    @SuppressWarnings({"deprecation", "WeakerAccess"})
    public static final Creator<TopicConfig> CREATOR = new Creator<TopicConfig>() {
        @Override
        public TopicConfig createFromParcel(Parcel parcel) {
            return new TopicConfig(parcel);
        }

        @Override
        public TopicConfig[] newArray(int size) {
            return new TopicConfig[size];
        }
    };

    private TopicConfig(Parcel parcel) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other shifts every later field.
        topicId = parcel.readString();
        caseId = parcel.readString();
        isDefault = (parcel.readInt() == 1);
        variations = JsonUtils.parseObject(parcel.readString());
        topicType = TopicType.fromValue(parcel.readString());
        objectId = parcel.readString();
        routerContext = Topic.of(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(topicId);
        parcel.writeString(caseId);
        parcel.writeInt(isDefault ? 1 : 0);
        // variations, topicType and routerContext are dereferenced here, so all three must be
        // non-null when parcelling.
        parcel.writeString(variations.toString());
        parcel.writeString(topicType.getValue());
        parcel.writeString(objectId);
        parcel.writeString(routerContext.getName());
    }

    /**
     * Returns whether a new current case was saved. LIFE_TIME and ONE_DAY save when nothing is
     * stored yet, or when the case ID differs and the new case is not default; so with case a
     * stored, a default case b is not saved and false is returned. ONE_TIME and RTOT_POPUP save
     * whenever the case ID differs. Any other lifecycle saves nothing.
     */
    private boolean updateCurrentCase(@NonNull CurrentCaseModel currentCaseModel, CurrentCase currentCase) {
        CurrentCase oldCurrentCase = currentCaseModel.getCurrentCase(currentCase.getTopicId());
        boolean changed = true;
        switch (topicType.getLifeCycle()) {
            case LIFE_TIME:
            case ONE_DAY:
                if (oldCurrentCase == null || (!TextUtils.equals(currentCase.getCaseId(), oldCurrentCase.getCaseId())
                        && !currentCase.isDefault())) {
                    currentCaseModel.saveCurrentCase(currentCase);
                } else {
                    changed = false;
                }
                break;
            case ONE_TIME:
            case RTOT_POPUP:
                if (oldCurrentCase == null || !TextUtils.equals(currentCase.getCaseId(), oldCurrentCase.getCaseId())) {
                    currentCaseModel.saveCurrentCase(currentCase);
                } else {
                    changed = false;
                }
                break;
            default:
                changed = false;
                break;
        }
        return changed;
    }

    private void logTestEvent(EventLogService eventLogService, boolean realUpdate) {
        boolean shouldTestEvent = false;
        // RTOT_POPUP never logs, ONE_TIME logs on every call even without a change, and ONE_DAY
        // and LIFE_TIME log only after a real update; other lifecycles leave shouldTestEvent
        // false.
        switch (topicType.getLifeCycle()) {
            case RTOT_POPUP:
                return;
            case ONE_TIME:
                shouldTestEvent = true;
                break;
            case ONE_DAY:
            case LIFE_TIME:
                shouldTestEvent = realUpdate;
                break;
        }
        if (shouldTestEvent) {
            AutopilotEvent event = AutopilotEvent.newTopicEventBuilder(topicId, "test")
                    .setObjectId(objectId).build();
            eventLogService.logEvent(event);
        }
    }

    private String getStrategy(JsonObject variation) {
        return JsonUtils.getString(variation, "strategy");
    }

    @Nullable
    private JsonObject getVariationJson(String variationName) {
        return JsonUtils.getObject(variations, variationName);
    }

    // "random" picks any entry, every other strategy takes the first one
    private int getVariationIndex(String strategy, int size) {
        int index = 0;
        switch (strategy) {
            case VARIATION_STRATEGY_SOLE:
                break;
            case VARIATION_STRATEGY_RANDOM:
                // Math.random is in [0,1), so for size 3 the index is 0, 1 or 2, each equally
                // likely, and never reaches size.
                index = (int) (Math.random() * size);
                break;
        }
        return index;
    }

    @NonNull
    private String getVariationInLanguageList(JsonObject variationToUse, String languageForCurrentDevice) {
        JsonObject langs = JsonUtils.getObject(variationToUse, "langs");
        JsonArray array = JsonUtils.getArray(langs, languageForCurrentDevice);
        if (array != null && array.size() > 0) {
            int index = getVariationIndex(getStrategy(variationToUse), array.size());
            return JsonUtils.asString(array.get(index));
        }
        return "";
    }

    @NonNull
    private String getVariationInLanguage(JsonObject variationToUse, String languageForCurrentDevice) {
        JsonObject language = JsonUtils.getObject(variationToUse, "language");
        if (language != null) {
            return JsonUtils.getString(language, languageForCurrentDevice);
        }
        return "";
    }


    /**
     * Only reports; callers return their own default afterwards.
     */
    private static void debugAssertGetVariationNullResult(Context context, String topicId, String variationName) {
        Assertions.reportAssertion(context, "getVariation error: variation '" + variationName + "' is not found in topic '" + topicId + "'.");
    }

    /**
     * Returns result unchanged so getters can wrap their return value; the message has the form
     * mTopicId = 't', variationName = 'v', value = 'x', prefixed with the account ID for a
     * non-default routerContext.
     */
    private static <T> T logGetVariationAndReturn(Topic routerContext, String topicId, String variationName, @Nullable T result) {
        StringBuilder msgBuilder = new StringBuilder();
        if (!Topic.DEFAULT.equals(routerContext)) {
            msgBuilder.append("accountId = '").append(routerContext.getName()).append("', ");
        }
        msgBuilder.append("mTopicId = '").append(topicId).append("', variationName = '").append(variationName)
                .append("', value = '").append(result).append("'");
        Logger.debug("Autopilot-Variation", msgBuilder.toString());
        return result;
    }

    private static final String VARIATION_STRATEGY_SOLE = "sole";
    private static final String VARIATION_STRATEGY_RANDOM = "random";

}
