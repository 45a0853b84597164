/*
 * Contract for serving topic cases and keeping their resource state: callers fetch a case per
 * topic, apply config updates, reset cases, report downloads and list the resources a set of
 * topics needs. TopicCaseRepository implements it.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicConfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.vallara.autopilot.core.resource.Resource;
import net.vallara.autopilot.core.serviceManager.topiccase.TopicCase;
import net.vallara.autopilot.core.serviceManager.service.isolated.model.ServiceConfig;

public interface TopicCaseSource {
    @Nullable
    TopicCase getCase(String topicId);

    void resetCases(List<String> topicIds);

    void updateResourceStatus(TopicCase topicCase, boolean downloaded);

    void applyUpdate(ServiceConfig serviceConfig);

    @NonNull
    List<Resource> getResources(List<String> topicIds);

    @Nullable
    TopicCase getDownloadedCase(String topicId);
}
