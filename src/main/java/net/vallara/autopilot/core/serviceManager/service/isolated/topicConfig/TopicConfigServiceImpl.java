/*
 * Implements topic configuration on top of a TopicCaseRepository, which shouldInit builds from the
 * modules and services it looks up. shouldInit must succeed first, because most methods use those
 * fields without null checks. When a service config arrives, onConfigReady records current cases
 * for fetch-assigned topics and logs a get_remote_config event for newly seen topics. It also
 * flushes the event log if a case changed, applies the update, then broadcasts which topics need
 * resource downloads and which are ready to preload. getVariation wraps the case source's case in
 * a TopicConfig. Preloading hands a downloaded case's resources to ResourceCacheManager and
 * rebroadcasts fetch-finished for that topic when it completes.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.TopicStatusImpl;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.resource.ResourceCacheManager;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCase;
import net.vallara.autopilot.core.serviceManager.currentcase.CurrentCaseModel;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicRegistry;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.IsolatedService;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.AutopilotEvent;
import net.vallara.autopilot.core.serviceManager.service.isolated.eventLog.EventLogService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config.ConfigService;
import net.vallara.autopilot.core.serviceManager.service.isolated.session.SessionServiceBase;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.Logger;
import net.vallara.autopilot.utils.ResourceUtils;

public class TopicConfigServiceImpl extends TopicConfigService implements ConfigCallback {

    /**
     * Compares by identity first, so two nulls or the same instance count as unchanged. Exactly
     * one null counts as changed. Otherwise only case IDs decide, so distinct instances with equal
     * IDs are unchanged.
     */
    private static boolean isCaseChanged(@Nullable TopicCase oldCase, @Nullable TopicCase newCase) {
        if (oldCase == newCase) {
            return false;
        }
        if (oldCase == null || newCase == null) {
            return true;
        }
        return !oldCase.getCaseId().equals(newCase.getCaseId());
    }

    /**
     * Topics that preloadAutoTopics walks; as a set, a topic added twice is kept once and
     * preloaded once per walk.
     */
    private Set<String> autoPreloadTopics = new HashSet<>();

    /**
     * Built at the end of shouldInit; supplies every case and resource lookup: plain, downloaded
     * and reset cases, plus resource status.
     */
    private TopicCaseSource caseSource;

    // modules
    private AvailableTopicCaseBase availableBase;
    private UnavailableTopicCaseBase unavailableBase;
    private TopicRegistry topicRegistry;
    private CurrentCaseModel currentCaseModel;

    // services
    private ConfigService configService;
    private EventLogService eventLogService;
    private SessionServiceBase sessionService;

    /**
     * Runs on a background task, so the records are written after onConfigReady returns, possibly
     * after applyUpdate. Only fetch-assigned topic types get a current case and test log here;
     * other types are recorded by getVariation. A case whose topic is missing from the registry is
     * reported as an assertion and skipped.
     */
    private void updateCurrentCases(final List<TopicCase> casesToSave) {
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                for (TopicCase newCase : casesToSave) {
                    TopicInfo topicInfo = topicRegistry.getTopic(newCase.getTopicId());
                    if (topicInfo == null) {
                        Assertions.reportAssertion(context, "TopicMeta of topic '" + newCase.getTopicId() + "' is nil");
                        continue;
                    }

                    if (topicInfo.getType().isAssignedOnFetch()) {
                        TopicConfig config = new TopicConfig(getTopic(), newCase, topicInfo);
                        config.updateCurrentCaseAndLogTest(eventLogService, currentCaseModel);
                    }
                }
            }
        });
    }

    /**
     * Sends the fetch-finished intent, restricted to this app's package, with the topic IDs and a
     * true result. An empty list sends nothing, and exceptions are only logged. The list is read
     * later on the task thread, so callers pass lists they no longer modify.
     */
    private void broadcastFetchFinished(@NonNull final List<String> topics) {
        if (topics.size() == 0) {
            return;
        }
        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent("net.vallara.autopilot.CONFIG_FETCH_FINISHED");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("EXTRA_UPDATE_TOPICS", topics.toArray(new String[0]));
                    intent.putExtra("EXTRA_RESULT", true);
                    AppUtils.sendBroadcastSafely(context, intent);
                } catch (Exception e) {

                    Logger.error("TopicConfigServiceImpl", "RemoteConfig.exception:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike broadcastFetchFinished, this sends on the caller's thread and carries no result
     * extra.
     */
    private void notifyReadyToPreload(@NonNull List<String> topics) {
        if (topics.size() == 0) {
            return;
        }
        try {
            Intent intent = new Intent("net.vallara.autopilot.TOPICS_READY_TO_PRELOAD_RESOURCE");
            intent.setPackage(context.getPackageName());
            intent.putExtra("EXTRA_UPDATE_TOPICS", topics.toArray(new String[0]));
            AppUtils.sendBroadcastSafely(context, intent);
        } catch (Exception e) {
            Logger.error("TopicConfigServiceImpl", "notifyReadyToPreloadResource.exception:" + e.getMessage());
        }
    }

    /**
     * A topic is enabled only when the case source has a case for it and that case is not the
     * default case; no case means disabled.
     */
    private boolean isTopicEnabled(final String topic) {
        TopicCase defaultCase = caseSource.getCase(topic);
        if (defaultCase != null) {
            return !defaultCase.isDefaultCase();
        }
        return false;
    }

    /**
     * Queues at most one flush per batch. The loop stops at the first non-default, fetch-assigned
     * case whose ID differs from what both the available and unavailable bases hold for its topic.
     * Example: new case B against available A and unavailable null is changed in both, so a flush
     * is queued. Against available B it is unchanged there, so there is no flush.
     */
    private void flushEventLogIfNeeded(final List<TopicCase> newCases) {
        boolean needFlush = false;

        for (TopicCase newCase : newCases) {
            if (newCase.isDefaultCase()) {
                // Ignore disabled case
                continue;
            }

            TopicInfo topicInfo = topicRegistry.getTopic(newCase.getTopicId());

            if (null != topicInfo && topicInfo.getType().isAssignedOnFetch()) {
                if (isCaseChanged(newCase, availableBase.getTopicCase(newCase.getTopicId())) &&
                        isCaseChanged(newCase, unavailableBase.getTopicCase(newCase.getTopicId()))) {
                    needFlush = true;
                    break;
                }
            }
        }

        if (needFlush) {
            TaskRunner.runAsync(new Runnable() {
                @Override
                public void run() {
                    eventLogService.flush();
                }
            });
        }
    }

    /**
     * Logs a single get_remote_config event carrying the session duration. It does so if any
     * non-default, non-object case belongs to a registered topic that neither base holds yet. The
     * collected topic list only decides whether to log; its contents are not sent.
     */
    private void reportRemoteConfigEvent(final List<TopicCase> cases) {
        List<String> newTopics = new ArrayList<>();

        for (TopicCase currentCase : cases) {
            if (currentCase.isDefaultCase()) {
                // Ignore disabled case
                continue;
            }

            TopicInfo topicInfo = topicRegistry.getTopic(currentCase.getTopicId());
            if (topicInfo == null) {
                continue;
            }

            if (topicInfo.getType() == TopicType.OBJECTS) {
                // Ignore object topics
                continue;
            }

            if (unavailableBase.getTopicCase(currentCase.getTopicId()) != null) {
                // Topic is in unavailable base
                continue;
            }

            if (availableBase.getTopicCase(currentCase.getTopicId()) != null) {
                // Topic is in available base
                continue;
            }

            newTopics.add(currentCase.getTopicId());
        }

        if (newTopics.isEmpty()) {
            return;
        }

        TaskRunner.runAsync(new Runnable() {
            @Override
            public void run() {
                eventLogService.logEvent(
                        AutopilotEvent.newAppEventBuilder("get_remote_config")
                                .setValue(sessionService.getDuration())
                                .build());
            }
        });
    }

    //region Base Lifecycle

    @Override
    protected boolean shouldInit() {
        // Dependencies are looked up in order, and the first missing one aborts init with false,
        // leaving the later fields null. getVariation and getTopicStatus guard against that for
        // topicRegistry and currentCaseModel.
        availableBase = getModule(AvailableTopicCaseBase.class);
        if (availableBase == null) {
            return false;
        }

        unavailableBase = getModule(UnavailableTopicCaseBase.class);
        if (unavailableBase == null) {
            return false;
        }

        // Needed only to build the case repository, so it stays local.
        BaseTopicHandler topicHandler = getModule(BaseTopicHandler.class);
        if (topicHandler == null) {
            return false;
        }

        topicRegistry = getModule(TopicRegistry.class);
        if (topicRegistry == null) {
            return false;
        }

        currentCaseModel = getModule(CurrentCaseModel.class);
        if (currentCaseModel == null) {
            return false;
        }

        configService = getService(ConfigService.class);
        if (configService == null) {
            return false;
        }

        eventLogService = getService(EventLogService.class);
        if (eventLogService == null) {
            return false;
        }

        sessionService = getService(SessionServiceBase.class);
        if (sessionService == null) {
            return false;
        }

        // Built only after every dependency it takes was found; the language filter is created
        // fresh here.
        caseSource = new TopicCaseRepository(context,
                availableBase,
                unavailableBase,
                topicHandler,
                new TextRtotLanguageFilter());
        return true;
    }

    //endregion

    //region Implement Abstract

    @Override
    @Nullable
    public TopicConfig getTopicConfig(final String topicID) {
        // Delegates with a null object ID, so topic lookups and object variations share one path.
        return getVariation(topicID, null);
    }

    @Override
    @Nullable
    public TopicConfig getVariation(final String topicID, final String objectID) {
        // Returns null instead of failing when init never completed.
        if (topicRegistry == null || currentCaseModel == null) {
            return null;
        }

        final TopicInfo topicInfo = topicRegistry.getTopic(topicID);
        if (topicInfo == null) {
            Assertions.reportAssertion(context, "getVariation error: topic '" + topicID + "' is not found.");
            return null;
        }

        TopicCase defaultCase = caseSource.getCase(topicID);
        if (defaultCase == null) {
            Assertions.reportBug(context, "getVariation error: default case of topic '" + topicID + "' not found.");
            return null;
        }


        // Simple assertion
        if (configService.getConfig().checkEnabled(topicInfo.getType() == TopicType.OBJECTS)) {
            // Only a warning: the variation is still built and returned.
            Logger.warn("Autopilot-Warning", "Topic: " + topicID + " gets variation before the SDK successfully fetched the remote config.");
        }
        // Wraps whatever case the source holds, which may be the default case, so callers always
        // get a config for a registered topic with a case.
        final TopicConfig topicConfig = new TopicConfig(getTopic(), defaultCase, topicInfo);
        topicConfig.setObjectId(objectID);

        // Async update currentCaseModel and assign logic test
        if (!topicInfo.getType().isAssignedOnFetch()) {
            // Fetch-assigned topics were already recorded by updateCurrentCases, so only the other
            // types record their current case and test log here. This happens on every call, off
            // the caller's thread.
            TaskRunner.runAsync(new Runnable() {
                @Override
                public void run() {
                    topicConfig.updateCurrentCaseAndLogTest(eventLogService, currentCaseModel);
                }
            });
        }

        return topicConfig;
    }

    @Override
    public void addAutoPreloadTopics(Collection<? extends String> preloadTopics) {
        autoPreloadTopics.addAll(preloadTopics);
    }

    @Override
    public void updateTopics(List<String> topics) {
        // A null or empty list is ignored entirely, so nothing is reset or forwarded.
        if (CollectionUtils.isEmpty(topics)) {
            return;
        }

        // Existing current cases are kept with their topic ID and default flag, but their
        // experiment ID is cleared. Those topics therefore still count as assigned in
        // getTopicStatus.
        List<CurrentCase> currentCases = currentCaseModel.getCurrentCases(topics);
        List<CurrentCase> resetCases = new ArrayList<>();
        for (CurrentCase currentCase : currentCases) {
            CurrentCase resetCase = new CurrentCase(currentCase.getTopicId(),
                    "" /*reset experiment id*/,
                    currentCase.isDefault());
            resetCases.add(resetCase);
        }
        currentCaseModel.saveCurrentCases(resetCases);

        caseSource.resetCases(topics);

        // The isolated service is optional; when it is not registered, the topic list is simply
        // not forwarded.
        IsolatedService isolatedService = getService(IsolatedService.class);
        if (isolatedService != null) {
            isolatedService.setTopics(topics);
        }
    }

    @Override
    public void onConfigReady(final ServiceConfig serviceConfig) {
        // With no cases in the extras, only the update is applied. Otherwise the event report and
        // the flush check read both bases synchronously, before applyUpdate runs.
        List<TopicCase> cases = serviceConfig.getExtras();
        if (CollectionUtils.isEmpty(cases)) {
            // Update case if received new serviceConfig
            caseSource.applyUpdate(serviceConfig);
        } else {
            // Update the current cases of the new cases
            updateCurrentCases(cases);

            // Report remote_config event
            reportRemoteConfigEvent(cases);

            // Flush event log
            flushEventLogIfNeeded(cases);

            // Now update case if received new serviceConfig
            caseSource.applyUpdate(serviceConfig);

            // The split happens after applyUpdate. A non-default case whose topic the unavailable
            // base does not hold needs a download; the rest are ready to preload. Example: cases X
            // (default), Y (not held) and Z (held) give X skipped, Y in the fetch-finished
            // broadcast and Z in the preload notice.
            List<String> topicsNeedDownload = new ArrayList<>();
            List<String> topicsDownloaded = new ArrayList<>();

            for (TopicCase newCase : cases) {
                if (newCase.isDefaultCase()) {
                    continue;
                }

                if (unavailableBase.getTopicCase(newCase.getTopicId()) == null) {
                    topicsNeedDownload.add(newCase.getTopicId());
                } else {
                    topicsDownloaded.add(newCase.getTopicId());
                }
            }

            // Notify topics that need to download
            broadcastFetchFinished(topicsNeedDownload);

            // Notify downloaded topics that ready to preload
            notifyReadyToPreload(topicsDownloaded);
        }
    }

    @Override
    @NonNull
    public List<Resource> getResources(final List<String> topics) {
        return caseSource.getResources(topics);
    }

    @Override
    @NonNull
    public TopicStatusImpl getTopicStatus(final String topic) {
        // Before init both flags are false.
        if (currentCaseModel == null) {
            return new TopicStatusImpl(false, false);
        }
        // Assigned means a current case is recorded for the topic, even one whose experiment ID
        // updateTopics cleared; enabled comes from the case source.
        boolean isTopicAssigned = currentCaseModel.getCurrentCase(topic) != null;
        return new TopicStatusImpl(isTopicAssigned, isTopicEnabled(topic));
    }

    //endregion

    //region Other

    @Override
    public void removeAutoPreloadTopics(Collection<? extends String> preloadTopics) {
        autoPreloadTopics.removeAll(preloadTopics);
    }

    @Override
    public void preloadTopic(final String topic) {
        // Null or empty topic names are ignored.
        if (TextUtils.isEmpty(topic)) {
            return;
        }

        // Only a downloaded case is preloaded; without one, nothing happens and nothing is
        // broadcast.
        final TopicCase topicCase = caseSource.getDownloadedCase(topic);
        if (topicCase == null) {
            return;
        }

        final List<Resource> resources = new ArrayList<>();
        // Collects every resource ResourceUtils visits for the case; a case with no resources
        // stops here.
        ResourceUtils.visitResources(context, topicCase, new ResourceUtils.ResourceVisitor() {
            @Override
            public boolean visit(@NonNull Resource resource) {
                resources.add(resource);
                return false;
            }
        });

        if (resources.isEmpty()) {
            return;
        }

        // The callback runs once ResourceCacheManager finishes. It skips topics missing from the
        // registry, then marks the case's resources as ready and broadcasts fetch-finished for
        // this one topic.
        ResourceCacheManager.getInstance().preload(resources, topic, new Runnable() {
            @Override
            public void run() {
                TopicInfo topicInfo = topicRegistry.getTopic(topic);
                if (topicInfo == null) {
                    return;
                }

                if (topicInfo.getType() != TopicType.OBJECTS) {
                    availableBase.getTopicCase(topic);
                }

                // Update the resource status
                caseSource.updateResourceStatus(topicCase, true);

                // Send broadcast
                broadcastFetchFinished(Collections.singletonList(topic));
            }
        });
    }

    @NonNull
    @Override
    public String getTopicTag(final String topic) {
        // Requires a successful shouldInit, since topicRegistry is not null-checked here.
        return topicRegistry.getTopicName(topic);
    }

    @Override
    public void preloadAutoTopics() {
        // Logs only for a non-empty set. Each topic is then preloaded independently, and
        // preloadTopic skips those without a downloaded case.
        if (autoPreloadTopics.size() > 0) {
            Logger.debug("Autopilot-Preload", "autoPreloadResource autoPreloadTopics = " + autoPreloadTopics.toString());
        }
        for (String itemStr : autoPreloadTopics) {
            preloadTopic(itemStr);
        }
    }

    //endregion
}
