/*
 * Validates occasion constraint topic cases against what this SDK supports, reporting an assertion
 * and returning false on the first unsupported item. checkSupport picks the path from the case
 * type. Rule cases only get their interval units checked. Other cases also get a whitelist check
 * on their top-level variation keys. Interval checking recurses, so intervals nested under
 * arbitrary keys are checked too.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.occasion;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.utils.Assertions;

public class OccasionConstraintChecker implements ConfigProvider {
    /**
     * Checks the three interval objects in a fixed order and stops at the first failure, so at
     * most one assertion is reported per call. A missing interval object counts as supported.
     */
    private static boolean checkActionAndTriggerIntervals(Context context, @Nullable JsonObject variation) {
        if (!checkIntervalUnits(context, JsonUtils.getJsonObject(variation, "action_interval"))) {
            return false;
        }

        if (!checkIntervalUnits(context, JsonUtils.getJsonObject(variation, "trigger_interval"))) {
            return false;
        }

        if (!checkIntervalUnits(context, JsonUtils.getJsonObject(variation, "action_conditional_interval"))) {
            return false;
        }

        return true;
    }

    /**
     * An object with a "unit" key is a leaf: it passes only if the unit is exactly "s", and its
     * other keys are not inspected. An object without "unit" is treated as a map whose every value
     * is checked recursively. For example, {"a":{"unit":"s"},"b":{"unit":"ms"}} passes "a" and
     * fails on "b". An empty object passes.
     */
    private static boolean checkIntervalUnits(Context context, JsonObject variation) {
        if (variation == null) {
            return true;
        }

        if (variation.has("unit")) {
            String unit = JsonUtils.getString(variation, "unit");
            if (!TextUtils.equals(unit, "s")) {
                String msg = "err: unsupported occasion interval unit '" + unit + "', please upgrade the Autopilot SDK to latest version.";
                Assertions.reportAssertion(context, msg);
                return false;
            }

            return true;
        } else {
            for (Map.Entry<String, JsonElement> entry: variation.entrySet()) {
                JsonObject variationObj = JsonUtils.toJsonObject(entry.getValue());
                if (!checkIntervalUnits(context, variationObj)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Interval units are checked before the key whitelist. A variation with a bad unit therefore
     * reports the unit error rather than the key error. A null variation skips the whitelist and
     * passes if the interval check passes.
     */
    private static boolean checkOccasionConstraintVariation(Context context, @Nullable JsonObject variation) {
        if (!checkActionAndTriggerIntervals(context, variation)) {
            return false;
        }

        if (variation != null) {
            Set<String> keys = variation.keySet();
            List<String> validKeys = Arrays.asList("user_active_time", "min_action_value", "trigger_interval",
                    "action_interval", "action_conditional_interval", "action_active_time");
            Set<String> validKeysSet = new HashSet<>(validKeys);
            // Every present key must be in the whitelist, but none is required.
            // {"trigger_interval":{...}} passes, while any extra key such as "max_count" fails,
            // even next to valid keys.
            if (!validKeysSet.containsAll(keys)) {
                String msg = "err: unsupported variation in occasion constraint management topic, please upgrade the Autopilot SDK to the latest version.";
                Assertions.reportAssertion(context, msg);
                return false;
            }
        }

        return true;
    }

    @Override
    public List<TopicType> getTopics() {
        return Collections.singletonList(TopicType.OCCASION_CONSTRAINT_MGT);
    }

    @Override
    public boolean checkSupport(@NonNull Context context, @NonNull TopicCase topicCase) {
        // Rule cases skip the key whitelist, so unknown keys in a rule variation are accepted as
        // long as the interval units are "s".
        if (topicCase.isRuleCase()) {
            return checkActionAndTriggerIntervals(context, topicCase.getVariations());
        } else {
            return checkOccasionConstraintVariation(context, topicCase.getVariations());
        }
    }
}
