/*
 * Reconciles stored topic update infos with the current topic registry. syncTopics runs only once
 * settings report the current version as entered. It adds update info for registered topics
 * missing from the store, using cases from topicRecordSource, and deletes infos for topics no
 * longer registered. It then reports the deleted ids, plus every current case, to requestQueue.
 * Last, dispatchEnabledTopics clears cached cases and update info for language-specific topics
 * when language support is on.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicsync;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfoModel;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;

public class TopicSyncer {
    @NonNull
    private final SessionServiceBase settings;
    @NonNull
    private final AvailableTopicCaseBase topicCacheWriter;
    @NonNull
    private final UnavailableTopicCaseBase topicCloudWriter;
    @NonNull
    private final BaseTopicHandler topicRecordSource;
    @NonNull
    private final AccountInfo serviceConfig;
    @NonNull
    private final ConfigCallback requestQueue;
    @NonNull
    private final TopicUpdateInfoModel topicStore;
    @NonNull
    private final TopicRegistry topicRegistry;

    public TopicSyncer(@NonNull SessionServiceBase settings, @NonNull AccountInfo serviceConfig, @NonNull AvailableTopicCaseBase topicCacheWriter,
                       @NonNull UnavailableTopicCaseBase topicCloudWriter, @NonNull TopicUpdateInfoModel topicStore,
                       @NonNull TopicRegistry topicRegistry, @NonNull BaseTopicHandler topicRecordSource, @NonNull ConfigCallback requestQueue) {
        this.settings = settings;
        this.serviceConfig = serviceConfig;
        this.topicCacheWriter = topicCacheWriter;
        this.topicCloudWriter = topicCloudWriter;
        this.topicRecordSource = topicRecordSource;
        this.requestQueue = requestQueue;
        this.topicStore = topicStore;
        this.topicRegistry = topicRegistry;
    }

    private void dispatchEnabledTopics(List<TopicInfo> topics) {
        // With language support off, language-specific topics keep their cached data.
        if (!serviceConfig.isSupportLanguages()) {
            return;
        }
        List<String> lanTopics = new ArrayList<>();
        for (TopicInfo topic : topics) {
            if (topic.isSpLan()) {
                lanTopics.add(topic.getTopicId());
            }
        }
        // The same id list is removed from both case writers and from the update-info store, so
        // none of the three keeps data for these topics.
        topicCacheWriter.deleteTopicCases(lanTopics);
        topicCloudWriter.deleteTopicCases(lanTopics);
        topicStore.deleteTopicUpdateInfos(lanTopics);
    }

    public void syncTopics() {
        if (!settings.isCurrentVersionEntered()) {
            return;
        }
        // For example, registry {A,B} and stored infos {B,C} give new {A} and deleted {C}; B is
        // left unchanged.
        List<TopicInfo> allTopics = topicRegistry.getAllTopics();
        Set<String> topicIds = new HashSet<>();
        for (TopicInfo topic : allTopics) {
            topicIds.add(topic.getTopicId());
        }
        List<TopicUpdateInfo> allUpdateInfos = topicStore.getAllTopicUpdateInfos();
        Set<String> cacheTopicIds = new HashSet<>();
        for (TopicUpdateInfo updateInfo : allUpdateInfos) {
            cacheTopicIds.add(updateInfo.getTopicId());
        }

        // Create cases for new topics that are not present in update info cache
        {
            Set<String> newTopicIds = new HashSet<>(topicIds);
            newTopicIds.removeAll(cacheTopicIds);
            List<TopicUpdateInfo> created = new ArrayList<>();
            // Only ids for which topicRecordSource returns a case get an info, each with a zero
            // fetch time and the case's default flag.
            for (TopicCase topicCase : topicRecordSource.getTopicCases(new ArrayList<>(newTopicIds))) {
                created.add(new TopicUpdateInfo(topicCase.getTopicId(), topicCase.getCaseId(), 0, topicCase.isDefaultCase()));
            }
            topicStore.updateTopicUpdateInfos(created);
        }

        // Clean up deleted topics compared to cache
        {
            Set<String> deletedTopicIds = new HashSet<>(cacheTopicIds);
            deletedTopicIds.removeAll(topicIds);
            List<String> deleted = new ArrayList<>(deletedTopicIds);
            topicStore.deleteTopicUpdateInfos(deleted);

            // The request is sent even when nothing was deleted, and it always carries every
            // current topic case.
            ServiceConfig request = new ServiceConfig.ServiceConfigBuilder()
                    .setNames(deleted)
                    .setExtras(topicRecordSource.getAllTopicCases())
                    .build();
            requestQueue.onConfigReady(request);
        }

        // Runs after the store is reconciled, so infos just created for language-specific topics
        // are deleted again.
        dispatchEnabledTopics(allTopics);
    }
}
