/*
 * Cacheable store of topic cases that returns all stored cases as a non-null list and can delete
 * them all.
 */
package net.vallara.autopilot.core.serviceManager.topiccase2;

import androidx.annotation.NonNull;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;

/**
 * 用于存储和查询topicCases，继承CacheableService
 */
public abstract class TopicCaseModel extends CacheableService {
    @NonNull
    public abstract List<TopicCase> getTopicCases();

    public abstract void clearTopicCases();
}
