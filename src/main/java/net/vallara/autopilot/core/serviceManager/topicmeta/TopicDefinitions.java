/*
 * Abstract cached service, also a ConfigCallback, whose single lookup returns the event names tied
 * to a topic id and may return null.
 */
package net.vallara.autopilot.core.serviceManager.topicmeta;

import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class TopicDefinitions extends CacheableService implements ConfigCallback {
    /**
     * 获取主题的事件信息
     *
     * @param topicId 主题
     * @return 主题和事件的映射
     */
    @Nullable
    public abstract TopicEventMeta getTopicEventMeta(String topicId);
}
