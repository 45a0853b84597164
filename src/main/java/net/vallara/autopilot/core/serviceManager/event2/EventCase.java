/*
 * Immutable topic id, case id and topic type; two cases compare equal by case id when one is
 * present, and by topic id otherwise.
 */
package net.vallara.autopilot.core.serviceManager.event2;

import android.text.TextUtils;

import androidx.annotation.Nullable;

public class EventCase {
    @Nullable
    private final String topicId;
    @Nullable
    private final String caseId;
    @Nullable
    private final String topicType;

    public EventCase(
            @Nullable String topicId,
            @Nullable String caseId,
            @Nullable String topicType
    ) {
        this.topicId = topicId;
        this.caseId = caseId;
        this.topicType = topicType;
    }

    @Nullable
    public String getTopicId() {
        return topicId;
    }

    @Nullable
    public String getCaseId() {
        return caseId;
    }

    @Nullable
    public String getTopicType() {
        return topicType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventCase)) {
            return false;
        }
        EventCase eventCase = (EventCase) obj;
        // Non-empty case ids on both sides decide the result alone. If only one side has a case
        // id, the two differ. With neither, they are equal only when both topic ids are non-empty
        // and match.
        if (!TextUtils.isEmpty(caseId) && !TextUtils.isEmpty(eventCase.caseId)) {
            return TextUtils.equals(caseId, eventCase.caseId);
        }
        if (!TextUtils.isEmpty(caseId) || !TextUtils.isEmpty(eventCase.caseId)) {
            return false;
        }
        return !TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(eventCase.topicId) &&
                TextUtils.equals(topicId, eventCase.topicId);
    }

    @Override
    public int hashCode() {
        // Uses the same priority as equals, so equal cases share a hash; a case with neither id
        // uses the identity hash.
        if (!TextUtils.isEmpty(caseId)) {
            return caseId.hashCode();
        } else if (!TextUtils.isEmpty(topicId)) {
            return topicId.hashCode();
        } else {
            return super.hashCode();
        }
    }
}
