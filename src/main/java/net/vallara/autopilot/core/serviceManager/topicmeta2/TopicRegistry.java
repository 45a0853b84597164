/*
 * Abstract cached service that also acts as a database Migration and a ConfigCallback, declaring
 * topic lookups by id, by name, by type, and for all topics. By contract getTopicName and the list
 * lookups never return null, while getTopic may.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class TopicRegistry extends CacheableService implements Migration, ConfigCallback {

    /**
     * 获取 topicId 对应的主题名称，不返回 null
     */
    @NonNull
    public abstract String getTopicName(String topicId);

    /**
     * 获取某类型（如一次性等）的所有主题对象
     */
    @NonNull
    public abstract List<TopicInfo> getTopicsByType(TopicType topicType);

    /**
     * 获取主题对象，可能为 null
     */
    @Nullable
    public abstract TopicInfo getTopic(String topicName);

    /**
     * 获取所有已经注册的主题对象
     */
    @NonNull
    public abstract List<TopicInfo> getAllTopics();
}
