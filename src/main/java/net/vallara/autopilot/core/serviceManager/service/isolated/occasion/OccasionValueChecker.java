/*
 * Validates occasion value topic cases against what this SDK supports, reporting an assertion and
 * returning false on the first problem. Rule cases are checked only for initial-value state
 * properties and sliding-strategy functions. Other cases also have their top-level keys restricted
 * to "initial_value" and "floating_fun". Each sliding strategy must parse as an expression, and
 * its variables may only refer to a fixed set of counters.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.occasion;

import android.content.Context;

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

import net.vallara.autopilot.math.error.DivideByZeroException;
import net.vallara.autopilot.math.error.MathException;
import net.vallara.autopilot.math.tree.Expression;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.service.isolated.configupdate.provider.ConfigProvider;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.utils.Assertions;

public class OccasionValueChecker implements ConfigProvider {

    /**
     * Rejects any non-empty "initial_value.state_properties" object; an empty or absent one
     * passes. It then checks each entry under "floating_fun.funs" in iteration order and stops at
     * the first unsupported strategy.
     */
    private static boolean checkInitialValueAndFloatingFuns(Context context, @Nullable JsonObject variation) {
        JsonObject initialVal = JsonUtils.getJsonObject(variation, "initial_value");
        JsonObject stateProperties = JsonUtils.getJsonObject(initialVal, "state_properties");
        if (stateProperties != null && stateProperties.size() > 0) {
            String msg = "err: occasion trigger state is not supported in current version, please upgrade the Autopilot SDK to latest version.";
            Assertions.reportAssertion(context, msg);
            return false;
        }

        JsonObject floatingFunObj = JsonUtils.getJsonObject(variation, "floating_fun");
        JsonObject floatingFuns = JsonUtils.getJsonObject(floatingFunObj, "funs");
        if (floatingFuns != null) {
            for (Map.Entry<String, JsonElement> entry: floatingFuns.entrySet()) {
                JsonObject slidingStrategy = JsonUtils.toJsonObject(entry.getValue());
                if (!checkSlidingStrategy(context, slidingStrategy)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A strategy passes when its "exps" string parses and every value in its "vars" object names a
     * supported counter. A parse error other than division by zero fails immediately, before the
     * variables are looked at.
     */
    private static boolean checkSlidingStrategy(Context context, @Nullable JsonObject slidingStrategy) {
        String exp = JsonUtils.getString(slidingStrategy, "exps");

        try {
            Expression.parse(exp);
        } catch (DivideByZeroException e) {
            // Division by zero is tolerated here; only other parse failures are rejected
        } catch (MathException e) {
            String msg = "err: unsupported occasion sliding strategy '" + exp + "', please upgrade the Autopilot SDK to latest version.";
            Assertions.reportAssertion(context, msg);
            return false;
        }

        // With no "vars" object, a strategy that parses is accepted without further checks.
        JsonObject vars = JsonUtils.getJsonObject(slidingStrategy, "vars");
        if (vars == null) {
            return true;
        }

        // The check applies to each variable's value, not its key. {"x":"life_time_count"} passes,
        // whereas {"x":"hour"} fails and reports "hour".
        List<String> validVarKeys = Arrays.asList("current_day_count", "life_time_count", "second_since_last_action");
        for (Map.Entry<String, JsonElement> entry: vars.entrySet()) {
            String var = JsonUtils.getString(entry.getValue());

            if (!validVarKeys.contains(var)) {
                String msg = "err: unsupported variable '" + var + "' in occasion sliding strategy, please upgrade the Autopilot SDK to latest version.";
                Assertions.reportAssertion(context, msg);
                return false;
            }
        }

        return true;
    }

    /**
     * Content checks run before the key whitelist. A null variation skips the whitelist and passes
     * if the content checks pass.
     */
    private static boolean checkOccasionValueVariation(Context context, @Nullable JsonObject variation) {
        if (!checkInitialValueAndFloatingFuns(context, variation)) {
            return false;
        }

        if (variation != null) {
            Set<String> keys = variation.keySet();
            List<String> validKeys = Arrays.asList("initial_value", "floating_fun");
            Set<String> validKeysSet = new HashSet<>(validKeys);
            // Any top-level key besides the two listed, such as "extra", fails the whole variation
            // even if the listed keys are valid.
            if (!validKeysSet.containsAll(keys)) {
                String msg = "err: unsupported variation in occasion value management topic, please upgrade the Autopilot SDK to the latest version.";
                Assertions.reportAssertion(context, msg);
                return false;
            }
        }

        return true;
    }

    @Override
    public List<TopicType> getTopics() {
        return Collections.singletonList(TopicType.OCCASION_VALUE_MGT);
    }

    @Override
    public boolean checkSupport(@NonNull Context context, @NonNull TopicCase topicCase) {
        if (topicCase.isRuleCase()) {
            return checkInitialValueAndFloatingFuns(context, topicCase.getVariations());
        } else {
            return checkOccasionValueVariation(context, topicCase.getVariations());
        }
    }

}
