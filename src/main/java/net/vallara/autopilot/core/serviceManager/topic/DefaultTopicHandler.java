/*
 * Handles topic cases from service configuration. When a config arrives it deletes the topic cases
 * named in it and passes the inherited replace only the extra cases marked as default. Its cases
 * live under the DEFAULT_TOPIC_CASE table name and default cases are allowed. createTopicCase
 * answers NOT_INCLUDE for every name and JSON.
 */
package net.vallara.autopilot.core.serviceManager.topic;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.CollectionUtils;

/**
 * 默认话题用例：按下发的配置删除话题，并替换为启用的默认用例
 */
public final class DefaultTopicHandler extends BaseTopicHandler implements ConfigCallback {

    @Override
    public boolean isDefaultAllowed() {
        return true;
    }

    @Override
    public String getTableName() {
        return "DEFAULT_TOPIC_CASE";
    }

    @Override
    public ResourceStatus createTopicCase(@NonNull String name, @NonNull JsonObject json) {
        return ResourceStatus.NOT_INCLUDE;
    }

    @Override
    public void onConfigReady(ServiceConfig config) {
        // The early return applies only when both lists are empty; if either is present both steps
        // run, and each one skips its own empty list.
        if (CollectionUtils.isEmpty(config.getNames())
                && CollectionUtils.isEmpty(config.getExtras())) {
            return;
        }
        applyTopics(config.getNames());
        applyEnabledCases(config.getExtras());
    }

    /**
     * 删除配置中列出的话题用例
     */
    private void applyTopics(List<String> responseNames) {
        if (CollectionUtils.isEmpty(responseNames)) {
            return;
        }
        deleteTopicCases(responseNames);

    }

    private void applyEnabledCases(List<TopicCase> extras) {
        if (CollectionUtils.isEmpty(extras)) {
            return;
        }

        List<TopicCase> enabledCases = new ArrayList<>();
        // Only cases whose isDefaultCase is true are kept; if extras holds none, replace still
        // receives an empty list.
        for (TopicCase extra : extras) {
            if (extra.isDefaultCase()) {
                enabledCases.add(extra);
            }
        }
        replace(enabledCases);
    }

}
