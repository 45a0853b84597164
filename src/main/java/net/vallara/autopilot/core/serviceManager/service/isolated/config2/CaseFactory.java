/*
 * Builds TopicCase objects from one topic's JSON config. Both create methods first drop
 * "text_rtot" cases unless both language flags are on. They then take the "variations" object,
 * stripping language fields from string variables when isSpLan is true and isMultiLanguage false.
 * The variations go into TopicCaseBuilder with the case type, language and id. createCase and
 * rebuildCase also resolve a ResourceStatus from the variations through ResourceUtils, and
 * rebuildCase keeps an existing case while replacing only its variations and status.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.config2;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseBuilder;
import net.vallara.autopilot.utils.ResourceUtils;

public final class CaseFactory {
    /**
     * 复制 variations，并去除 string 类型变量的 "language" 与 "langs" 字段
     */
    private static JsonObject stripLanguageFields(JsonObject inputObj) {

        // Works on a deep copy, so the caller's variations object keeps its fields.
        JsonObject jo = inputObj.deepCopy();

        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {

            JsonObject variable = JsonUtils.toJsonObject(entry.getValue());
            String type = JsonUtils.getString(variable, "type");

            // Only variables whose "type" is exactly "string" are altered; a variable with type
            // "int", for example, keeps its "language" and "langs" fields.
            if (null == variable || !"string".equals(type)) {
                continue;
            }

            // String type need to strip
            variable.remove("language");
            variable.remove("langs");
        }

        return jo;
    }

    private static JsonObject getVariations(JsonObject joConfig, boolean isSpLan, boolean isMultiLanguage) {
        JsonObject variations = JsonUtils.getJsonObject(joConfig, "variations");
        // A config without "variations" yields an empty object, so the builder never gets null.
        // Stripping happens only for isSpLan true with isMultiLanguage false.
        if (null == variations) {
            variations = new JsonObject();
        } else if (!isMultiLanguage && isSpLan) {
            // 去除语言字段
            variations = stripLanguageFields(variations);
        }

        return variations;
    }

    /**
     * 相比 createTopicCase，额外设置资源状态
     */
    @Nullable
    public static TopicCase createCase(Context context, String topicId, JsonObject joConfig, boolean isBuiltIn, boolean isSpLan, boolean isMultiLanguage) {
        String caseType = JsonUtils.getString(joConfig, "case_type");
        // Returns null without building anything when isSkipped rejects the case type, so callers
        // must handle a null result.
        if (isSkipped(caseType, isSpLan, isMultiLanguage)) {
            return null;
        }

        JsonObject variations = getVariations(joConfig, isSpLan, isMultiLanguage);

        // Status is computed from the final, possibly stripped, variations, so it matches what the
        // built case holds.
        ResourceStatus resourceStatus = ResourceUtils.resolveStatus(context, topicId, variations);

        // Unlike createTopicCase, the id is read from "case_id" even for built-in cases.
        return new TopicCaseBuilder(topicId, variations, isBuiltIn)
                .setCaseType(caseType)
                .setCaseLan(JsonUtils.getString(joConfig, "case_lan"))
                .setCaseId(JsonUtils.getString(joConfig, "case_id"))
                .setResStatus(resourceStatus)
                .build();
    }

    /**
     * 基于已有 case 重建，只更新 variations 与资源状态
     */
    @Nullable
    public static TopicCase rebuildCase(Context context, TopicCase oldCase, JsonObject joVariations) {
        // Starts from a copy of the new variations and then writes every old entry over it, so the
        // old case's value wins on a shared key: new {a:1,b:2} with old {b:3} gives {a:1,b:3}.
        JsonObject newVariations = joVariations.deepCopy();
        for (Map.Entry<String, JsonElement> entry : oldCase.getVariations().entrySet()) {
            newVariations.add(entry.getKey(), entry.getValue());
        }

        // Status is resolved on the merged object, using the old case's topic id.
        ResourceStatus resourceStatus = ResourceUtils.resolveStatus(context, oldCase.getTopicId(), newVariations);

        return new TopicCaseBuilder(oldCase)
                .setVariations(newVariations)
                .setResStatus(resourceStatus)
                .build();
    }

    /**
     * 相比 createCase，不设置资源状态
     */
    @Nullable
    public static TopicCase createTopicCase(String topicId, JsonObject joConfig, boolean isBuiltIn, boolean isSpLan, boolean isMultiLanguage) {
        String caseType = JsonUtils.getString(joConfig, "case_type");
        if (isSkipped(caseType, isSpLan, isMultiLanguage)) {
            return null;
        }

        JsonObject variations = getVariations(joConfig, isSpLan, isMultiLanguage);

        // Built-in configs take their id from "config_id", and all others take it from "case_id".
        String caseId = JsonUtils.getString(joConfig, isBuiltIn ? "config_id" : "case_id");

        return new TopicCaseBuilder(topicId, variations, isBuiltIn)
                .setCaseType(caseType)
                .setCaseLan(JsonUtils.getString(joConfig, "case_lan"))
                .setCaseId(caseId)
                .build();
    }

    private static boolean isSkipped(String caseType, boolean isSpLan, boolean isMultiLanguage) {
        // Only "text_rtot" is ever skipped, and only when either flag is false; for example
        // isSpLan true with isMultiLanguage false skips it. With both flags true, or with a null
        // case type, nothing is skipped.
        if (!isMultiLanguage || !isSpLan) {
            // 不支持多语言的情况下，rtot 多语言 case 不处理
            return "text_rtot".equals(caseType);
        }

        return false;
    }
}
