/*
 * Keeps topic cases in two stores: localStore holds cases whose resources are usable, and
 * remoteStore holds cases still waiting on resources. defaultStore is the fallback when no local
 * case is served. applyUpdate sorts incoming config cases into the two stores,
 * updateResourceStatus moves a case between them as its download state changes, and getCase reads
 * only localStore, moving incomplete cases to remoteStore in the background. Construction also
 * starts a background pass over remoteStore, so the stores are state shared between caller threads
 * and TaskRunner tasks.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.vallara.autopilot.core.TaskRunner;
import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.topic.BaseTopicHandler;
import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCaseBuilder;
import net.vallara.autopilot.core.serviceManager.topic.available.AvailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.topic.unavailable.UnavailableTopicCaseBase;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.CaseFactory;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;
import net.vallara.autopilot.utils.Assertions;
import net.vallara.autopilot.utils.CollectionUtils;
import net.vallara.autopilot.utils.ResourceUtils;

public final class TopicCaseRepository implements TopicCaseSource {
    @NonNull
    private final Context context;

    @NonNull
    private final AvailableTopicCaseBase localStore;

    @NonNull
    private final UnavailableTopicCaseBase remoteStore;

    @NonNull
    private final BaseTopicHandler defaultStore;

    /**
     * Used only by getCase; a null constructor argument is replaced with a filter that accepts any
     * non-null case.
     */
    @NonNull
    private final TopicCaseFilter caseFilter;

    public TopicCaseRepository(@NonNull final Context context, @NonNull AvailableTopicCaseBase localStore, @NonNull final UnavailableTopicCaseBase remoteStore,
                               @NonNull BaseTopicHandler defaultStore, @Nullable TopicCaseFilter caseFilter) {
        this.context = context;
        this.localStore = localStore;
        this.remoteStore = remoteStore;
        this.defaultStore = defaultStore;
        if (caseFilter != null) {
            this.caseFilter = caseFilter;
        } else {
            this.caseFilter = new TopicCaseFilter() {
                @Override
                public boolean accept(TopicCase topicCase) {
                    return topicCase != null;
                }
            };
        }

        // cases whose resources are already complete move to the local store
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the constructing thread, so callers may read the stores before this
                // pass finishes; each complete case goes through updateResourceStatus with true,
                // which writes it locally as COMPLETE and deletes the remote copy.
                for (TopicCase topicCase : remoteStore.getAllTopicCases()) {
                    if (ResourceUtils.resolveStatus(context, topicCase.getTopicId(), topicCase.getVariations()) == ResourceStatus.COMPLETE) {
                        updateResourceStatus(topicCase, true);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds each non-default case on top of the variations already stored locally for that
     * topic, then splits the results by isResAvailable. Cases for which rebuildCase returns null
     * are dropped. A null or empty list leaves both stores untouched.
     */
    private void categorizeCases(List<TopicCase> topicCases) {
        if (CollectionUtils.isEmpty(topicCases)) {
            return;
        }
        List<TopicCase> casesInLocal = new ArrayList<>();
        List<TopicCase> casesInRemote = new ArrayList<>();
        List<String> topicIds = new ArrayList<>();
        for (TopicCase topicCase : topicCases) {
            // Default cases are never stored by this method.
            if (topicCase.isDefaultCase()) {
                continue;
            }
            TopicCase existedCase = localStore.getTopicCase(topicCase.getTopicId());
            // With no local copy, rebuilding starts from an empty variations object.
            JsonObject existedResourceVariations = (existedCase != null) ? existedCase.getVariations() : new JsonObject();
            TopicCase newCase = CaseFactory.rebuildCase(context, topicCase, existedResourceVariations);
            if (newCase == null) {
                continue;
            }
            if (newCase.isResAvailable()) {
                casesInLocal.add(newCase);
                topicIds.add(newCase.getTopicId());
            } else {
                casesInRemote.add(newCase);
            }
        }
        localStore.replace(casesInLocal);
        remoteStore.replace(casesInRemote);
        // Removes any older remote entry for each topic just placed in localStore.
        remoteStore.deleteTopicCases(topicIds);
    }

    /**
     * Deletes from both stores but not from defaultStore, so getCase returns the default case for
     * these topics afterwards.
     */
    private void removeCases(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return;
        }
        localStore.deleteTopicCases(topicIds);
        remoteStore.deleteTopicCases(topicIds);
    }

    @Nullable
    @Override
    public TopicCase getCase(String topicId) {
        TopicCase topicCase = localStore.getTopicCase(topicId);
        if (topicCase != null && caseFilter.accept(topicCase)) {
            if (topicCase.getResStatus() == ResourceStatus.NOT_COMPLETE) {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Inserts only when absent, so an existing remote entry for the topic is
                        // kept.
                        if (remoteStore.getTopicCase(topicId) == null) {
                            remoteStore.insert(topicCase);
                        }
                        localStore.deleteTopicCase(topicId);
                    }
                });
            } else {
                TopicCase defaultCase = defaultStore.getTopicCase(topicId);
                JsonObject existedResourceVariations = (defaultCase == null) ? new JsonObject() : defaultCase.getVariations();
                return CaseFactory.rebuildCase(context, topicCase, existedResourceVariations);
            }
        }
        return defaultStore.getTopicCase(topicId);
    }

    @Override
    public void resetCases(List<String> topicIds) {
        if (CollectionUtils.isEmpty(topicIds)) {
            return;
        }
        List<TopicCase> topicCases = localStore.getTopicCases(topicIds);
        List<TopicCase> newCases = new ArrayList<>();
        for (TopicCase topicCase : topicCases) {
            TopicCase newCase = new TopicCaseBuilder(topicCase).setCaseId("").build();
            newCases.add(newCase);
        }
        localStore.update(newCases);
        remoteStore.deleteTopicCases(topicIds);
    }

    @Override
    public void updateResourceStatus(@NonNull TopicCase topicCase, boolean downloaded) {
        // Cases with NOT_INCLUDE status or marked default are rejected with an assertion report
        // and left as they are.
        if (topicCase.getResStatus() == ResourceStatus.NOT_INCLUDE || topicCase.isDefaultCase()) {
            Assertions.reportAssertion(context, "Could not update remoteResourceDownloaded for topicCase who is default or remoteResStatusNotInclude.");
            return;
        }
        // true stores a COMPLETE copy locally and then deletes the remote one; false stores a
        // NOT_COMPLETE copy remotely unless one already exists and then deletes the local one.
        // Writing the new copy before deleting the old keeps the topic in at least one store
        // between the two calls.
        if (downloaded) {
            localStore.replace(new TopicCaseBuilder(topicCase)
                    .setResStatus(ResourceStatus.COMPLETE).build());
            remoteStore.deleteTopicCase(topicCase.getTopicId());
        } else {
            if (remoteStore.getTopicCase(topicCase.getTopicId()) == null) {
                remoteStore.insert(new TopicCaseBuilder(topicCase)
                        .setResStatus(ResourceStatus.NOT_COMPLETE).build());
            }
            localStore.deleteTopicCase(topicCase.getTopicId());
        }
    }

    @Override
    public void applyUpdate(ServiceConfig serviceConfig) {
        // Returns early only when overrides, names and extras are all empty.
        if (CollectionUtils.isEmpty(serviceConfig.getOverrides())
                && CollectionUtils.isEmpty(serviceConfig.getNames())
                && CollectionUtils.isEmpty(serviceConfig.getExtras())) {
            return;
        }
        // Order matters: a topic listed in both overrides and names ends up removed, while one
        // listed in both names and extras ends up stored from extras.
        categorizeCases(serviceConfig.getOverrides());
        removeCases(serviceConfig.getNames());
        categorizeCases(serviceConfig.getExtras());
    }

    @NonNull
    @Override
    public List<Resource> getResources(List<String> topicIds) {
        final List<Resource> resources = new ArrayList<>();
        List<TopicCase> topicCases = new ArrayList<>();
        // Local cases come first, so their resources lead the list.
        topicCases.addAll(localStore.getTopicCases(topicIds));
        topicCases.addAll(remoteStore.getTopicCases(topicIds));
        for (TopicCase topicCase : topicCases) {
            ResourceUtils.visitResources(context, topicCase, new ResourceUtils.ResourceVisitor() {
                @Override
                public boolean visit(@NonNull Resource resource) {
                    // Every resource visited is kept, and the visitor returns false each time.
                    resources.add(resource);
                    return false;
                }
            });
        }
        return resources;
    }

    @Nullable
    @Override
    public TopicCase getDownloadedCase(String topicId) {
        // Returns the case held in remoteStore for the topic, or null.
        return remoteStore.getTopicCase(topicId);
    }
}
