package net.vallara.autopilot.core.serviceManager.service.isolated.model;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The occasion management node of the config: action keys and trigger ids, current and archived.
 * Each map may be null when its node is missing.
 */
public final class OccasionConfig {
    @Nullable
    private final Map<String, String> actionKeys;
    @Nullable
    private final Map<String, String> archivedActionKeys;
    @Nullable
    private final Map<String, String> triggerIds;
    @Nullable
    private final Map<String, String> archivedTriggerIds;

    public OccasionConfig(@Nullable Map<String, String> actionKeys, @Nullable Map<String, String> archivedActionKeys,
                          @Nullable Map<String, String> triggerIds, @Nullable Map<String, String> archivedTriggerIds) {
        this.actionKeys = actionKeys;
        this.archivedActionKeys = archivedActionKeys;
        this.triggerIds = triggerIds;
        this.archivedTriggerIds = archivedTriggerIds;
    }
}
