/*
 * Walks the downloadable resources described by a topic's variation JSON and hands each one to a
 * ResourceVisitor. visitEntries loops over the variations and dispatches "url" and "struct" types
 * to visitUrl and visitStruct. Those build Resource objects and pass them through visitResource,
 * where only resources of the file path type expected for local or stored data reach the visitor.
 * A visitor returning true stops the whole walk, and resolveStatus uses this walk to derive
 * whether a topic's local resources are all present.
 */
package net.vallara.autopilot.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.vallara.autopilot.core.AppContext;
import net.vallara.autopilot.core.JsonUtils;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

public class ResourceUtils {

    /**
     * Starts at NOT_INCLUDE and stays there if no local resource is visited. Each visited resource
     * sets COMPLETE or NOT_COMPLETE by whether its file path is empty, and the first NOT_COMPLETE
     * stops the walk, so it wins. E.g. paths "a", "", "b" stop at the second resource with
     * NOT_COMPLETE. The AtomicReference is a mutable holder the anonymous visitor can write to.
     */
    public static ResourceStatus resolveStatus(Context context, String topicId, JsonObject variations) {
        final AtomicReference<ResourceStatus> status = new AtomicReference<>(ResourceStatus.NOT_INCLUDE);
        visitEntries(context, topicId, true, variations, new ResourceVisitor() {
            @Override
            public boolean visit(@NonNull Resource resource) {
                status.set(TextUtils.isEmpty(resource.getFilePath()) ? ResourceStatus.NOT_COMPLETE : ResourceStatus.COMPLETE);
                return status.get() == ResourceStatus.NOT_COMPLETE;
            }
        });
        return status.get();
    }

    /**
     * Reads the "variations" object from stored data and walks it with isLocal false, so only
     * resources of path type 2 reach the visitor.
     */
    public static void visitVariations(Context context, String topicId, JsonObject stored, ResourceVisitor visitor) {
        if (stored == null) {
            return;
        }

        final JsonObject jsonObject = JsonUtils.getJsonObject(stored, "variations");
        visitEntries(context, topicId, false, jsonObject, visitor);
    }

    /**
     * A variation without "type" is reported and skipped, and types other than url and struct are
     * ignored. A cast or state error from malformed JSON is reported to AppContext's context and
     * ends the walk for all remaining variations.
     */
    private static void visitEntries(Context context, String topicId, boolean isLocal, JsonObject jsonObject, ResourceVisitor visitor) {
        if (jsonObject == null) {
            return;
        }

        try {
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                JsonObject variationDefinition = entry.getValue().getAsJsonObject();
                JsonElement typeElement = variationDefinition.get("type");
                if (typeElement == null) {
                    String message = "No \"type\" defined in topicId(" +
                            topicId + "), variationName(" + entry.getKey() + ")";
                    Assertions.reportAssertion(AppContext.getContext(), message);
                    continue;
                }

                final String type = typeElement.getAsString();

                if (TextUtils.equals(type, "url")) {
                    if (visitUrl(context, topicId, isLocal, variationDefinition, visitor)) {
                        // A stop signal from the visitor also ends this outer loop.
                        break;
                    }

                } else if (TextUtils.equals(type, "struct")) {
                    if (visitStruct(context, topicId, isLocal, variationDefinition, visitor)) {
                        break;
                    }

                }

            }
        } catch (ClassCastException | IllegalStateException e) {
            Assertions.reportAssertion(AppContext.getContext(), e.toString());
        }
    }

    public static void visitResources(Context context, TopicCase topicCase, ResourceVisitor visitor) {
        if (topicCase == null) {
            return;
        }

        // Only topic cases whose resource status is COMPLETE or NOT_COMPLETE are walked, with
        // isLocal true.
        if (topicCase.getResStatus() != ResourceStatus.COMPLETE && topicCase.getResStatus() != ResourceStatus.NOT_COMPLETE) {
            return;
        }

        visitEntries(context, topicCase.getTopicId(), true, topicCase.getVariations(), visitor);
    }

    private static boolean visitResource(ResourceVisitor visitor, Resource resource, boolean isLocal) {
        // expected file path type: 1 when local, 2 otherwise
        int allowType = isLocal ? 1 : 2;

        // Null resources and those with another path type are skipped, returning false so the walk
        // continues.
        if (resource == null || resource.getFilePathType() != allowType) {
            return false;
        }
        return visitor.visit(resource);
    }

    /**
     * Only member fields whose declared type is "url" hold resources. With a "values" array, every
     * element is checked for every url field in order; otherwise the single "value" object is
     * used. Returns true as soon as the visitor asks to stop.
     */
    private static boolean visitStruct(Context context, String topicId, boolean isLocal, JsonObject variation, ResourceVisitor visitor) {
        // 尝试找到 members_type，如果不存在，尝试 member_type
        JsonObject membersType = variation.getAsJsonObject("members_type");
        if (membersType == null) {
            membersType = JsonUtils.toJsonObject(JsonUtils.get(variation, "member_type"));
        }

        if (membersType == null) {
            return false;
        }

        List<String> urlEntries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> memberType : membersType.entrySet()) {
            if (TextUtils.equals(memberType.getValue().getAsString(), "url")) {
                urlEntries.add(memberType.getKey());
            }
        }

        JsonArray values = variation.getAsJsonArray("values");
        if (values != null) {
            // 遍历 values，找到其中的 resource
            for (int i = 0; i < values.size(); i++) {
                final JsonObject jsonObject = values.get(i).getAsJsonObject();
                for (String urlEntry : urlEntries) {
                    if (visitResource(visitor, Resource.createResource(context, topicId, jsonObject.getAsJsonObject(urlEntry)), isLocal)) {
                        return true;
                    }
                }
            }
        } else {
            JsonObject value = JsonUtils.toJsonObject(JsonUtils.get(variation, "value"));
            if (value != null) {
                for (String urlEntry : urlEntries) {
                    if (visitResource(visitor, Resource.createResource(context, topicId, JsonUtils.get(value, urlEntry)), isLocal)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean visitUrl(Context context, String topicId, boolean isLocal, JsonObject variation, ResourceVisitor visitor) {
        // url, values 为空表示是非数组模式，遇到一次 visited == true，visitor 的返回值一律取它的返回值
        // 非空的话，遇到 visitor 为 true 就退出
        JsonArray values = variation.getAsJsonArray("values");
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (visitResource(visitor, Resource.createResource(context, topicId, values.get(i).getAsJsonObject()), isLocal)) {
                    return true;
                }
            }
        } else {
            // Without a values array, the variation object itself is the resource description.
            return visitResource(visitor, Resource.createResource(context, topicId, variation), isLocal);
        }
        return false;
    }

    /**
     * A true return travels up through visitUrl or visitStruct and breaks visitEntries, ending the
     * walk over every remaining variation.
     */
    public interface ResourceVisitor {
        // 如果返回 true，则表示不继续遍历了，直接结束
        boolean visit(@NonNull Resource resource);
    }
}
