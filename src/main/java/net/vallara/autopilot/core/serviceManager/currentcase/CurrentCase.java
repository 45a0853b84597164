/*
 * Immutable value that pairs a topic ID with an optional case ID and a default flag. A null case
 * ID is stored as an empty string. Equality and hashing compare only the topic and case IDs and
 * ignore the default flag.
 */
package net.vallara.autopilot.core.serviceManager.currentcase;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CurrentCase {

    @NonNull
    private final String topicId;

    /**
     * caseId为null时存为空字符串
     */
    @NonNull
    private final String caseId;

    private final boolean isDefault;

    public CurrentCase(@NonNull String topicId,
                       @Nullable String caseId,
                       boolean isDefault) {
        this.topicId = topicId;
        // Normalizing null here keeps getCaseId non-null and makes null and empty inputs compare
        // as equal.
        if (caseId == null) {
            this.caseId = "";
        } else {
            this.caseId = caseId;
        }
        this.isDefault = isDefault;
    }

    @NonNull
    public String getTopicId() {
        return topicId;
    }

    @NonNull
    public String getCaseId() {
        return caseId;
    }


    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CurrentCase)) {
            return false;
        }

        CurrentCase other = (CurrentCase) obj;

        // isDefault is never compared, so ("t", "", true) equals ("t", null, false).
        if (!topicId.equals(other.topicId)) {
            return false;
        }
        if (TextUtils.isEmpty(caseId)) {
            return TextUtils.isEmpty(other.caseId);
        } else {
            return caseId.equals(other.caseId);
        }
    }

    @Override
    public int hashCode() {
        int hashCode = topicId.hashCode();
        // An empty caseId adds nothing, so every empty-case instance hashes to topicId.hashCode(),
        // which matches equals.
        if (!TextUtils.isEmpty(caseId)) {
            hashCode += caseId.hashCode();
        }
        return hashCode;
    }
}
