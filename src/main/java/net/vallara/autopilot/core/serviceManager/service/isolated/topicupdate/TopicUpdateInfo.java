/*
 * Immutable record of one topic's last successful fetch: topic id, selected case id, fetch time
 * and whether the default case is in use. Rows of the topic update table map one-to-one onto it.
 */
package net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class TopicUpdateInfo {

    @NonNull
    private final String topicId;
    @NonNull
    private final String caseId;
    private final long lastFetchSuccessTime;
    private final boolean isDefault;

    /**
     * A null case id is stored as an empty string, so getCaseId never returns null. The version 1
     * upgrade in TopicUpdateInfoModelImp marks rows with CASE_ID '' as default.
     */
    public TopicUpdateInfo(@NonNull String topicId, @Nullable String caseId, long lastFetchSuccessTime, boolean isDefault) {
        this.topicId = topicId;
        this.isDefault = isDefault;
        if (caseId != null) {
            this.caseId = caseId;
        } else {
            this.caseId = "";
        }
        this.lastFetchSuccessTime = lastFetchSuccessTime;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public String getCaseId() {
        return caseId;
    }

    public long getLastFetchSuccessTime() {
        return lastFetchSuccessTime;
    }

    public boolean isDefault() {
        return isDefault;
    }

}
