/*
 * Abstract cacheable, migratable store of TopicUpdateInfo records keyed by topic id, with batch
 * update and delete, single lookup and full listing.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.vallara.autopilot.core.database.Migration;
import net.vallara.autopilot.core.serviceManager.CacheableService;

public abstract class TopicUpdateInfoModel extends CacheableService implements Migration {

    public abstract void updateTopicUpdateInfos(List<TopicUpdateInfo> topicUpdateInfos);

    public abstract void deleteTopicUpdateInfos(List<String> topicIds);

    /**
     * Returns null when no record exists for the topic.
     */
    public abstract @Nullable TopicUpdateInfo getTopicUpdateInfo(String topicId);

    public abstract @NonNull List<TopicUpdateInfo> getAllTopicUpdateInfos();

}
