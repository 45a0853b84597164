/*
 * Storage contract for current cases keyed by topic ID: batch and single saves, a batch lookup
 * that returns a non-null list, and a single lookup that may return null. Implementations also
 * receive config callbacks.
 */
package net.vallara.autopilot.core.serviceManager.currentcase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.vallara.autopilot.core.serviceManager.CacheableService;
import net.vallara.autopilot.core.serviceManager.service.isolated.config2.ConfigCallback;

public abstract class CurrentCaseModel extends CacheableService implements ConfigCallback {

    public abstract void saveCurrentCases(List<CurrentCase> currentCases);

    public abstract void saveCurrentCase(CurrentCase currentCase);

    @NonNull
    public abstract List<CurrentCase> getCurrentCases(List<String> topicIds);

    @Nullable
    public abstract CurrentCase getCurrentCase(String topicId);
}
