/*
 * Declares a managed service that resolves per-topic configurations and object variations, keeps a
 * set of topics to preload automatically, resets topics, and reports topic status, tags and
 * resources. It also receives config callbacks through ConfigCallback.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;

import net.vallara.autopilot.core.TopicStatusImpl;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.ManagedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class TopicConfigService extends ManagedService implements ConfigCallback {
    @Nullable
    public abstract TopicConfig getTopicConfig(final String topicID);

    /**
     * A null objectID means no object; in the implementation, getTopicConfig is served this way.
     */
    @Nullable
    public abstract TopicConfig getVariation(final String topicID, final String objectID);

    public abstract void addAutoPreloadTopics(final Collection<? extends String> preloadTopics);

    public abstract void updateTopics(final List<String> topics);

    @NonNull
    public abstract List<Resource> getResources(final List<String> topics);

    @NonNull
    public abstract TopicStatusImpl getTopicStatus(final String topicID);

    public abstract void removeAutoPreloadTopics(final Collection<? extends String> preloadTopics);

    public abstract void preloadTopic(String topic);

    @NonNull
    public abstract String getTopicTag(String topic);

    /**
     * Preloads each topic added through addAutoPreloadTopics and not removed since.
     */
    public abstract void preloadAutoTopics();
}
