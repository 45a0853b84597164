/*
 * An immutable record of one topic's case: its ids, type, language, JSON variations, default flag
 * and resource status. Its constructor is package-private, so code outside this package obtains
 * instances through TopicCaseBuilder. isResAvailable hands the availability decision to
 * ResourceStatus. toString renders every field on its own line, with the variations pretty-printed
 * through JsonUtils.
 */
package net.vallara.autopilot.core.serviceManager.topiccase;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.JsonUtils;

public final class TopicCase
{
    @Nullable
    private final Integer rowId;

    @NonNull
    private final String caseId;

    @NonNull
    private final String topicId;

    @NonNull
    private final String caseType;

    @NonNull
    private final String caseLan;

    @NonNull
    private final JsonObject variations;


    /**
     * Fixed when the case is built. The model fills it from its own isDefaultAllowed, so every
     * case read from one table shares this value.
     */
    private final boolean defaultCase;
    private ResourceStatus resStatus;


    /**
     * The builder turns null string inputs into "" before calling this, so the non-null string
     * fields hold for built instances.
     */
    TopicCase(@Nullable Integer rowId, @NonNull String caseId, @NonNull String topicId, @NonNull String caseType, @NonNull String caseLan, @NonNull JsonObject variations, boolean isDefaultCase, ResourceStatus resStatus)
    {
        this.rowId = rowId;
        this.caseId = caseId;
        this.topicId = topicId;
        this.caseType = caseType;
        this.caseLan = caseLan;
        this.variations = variations;
        this.defaultCase = isDefaultCase;
        this.resStatus = resStatus;
    }

    /**
     * Null for cases that never had a row id set; the model's read path does not set one.
     */
    @Nullable
    public Integer getRowId()
    {
        return rowId;
    }

    @NonNull
    public String getCaseId()
    {
        return caseId;
    }

    @NonNull
    public String getTopicId()
    {
        return topicId;
    }

    @NonNull
    public String getCaseType()
    {
        return caseType;
    }

    @NonNull
    public String getCaseLan()
    {
        return caseLan;
    }

    @NonNull
    public JsonObject getVariations()
    {
        return variations;
    }

    public boolean isDefaultCase()
    {
        return defaultCase;
    }

    /**
     * An empty case id counts as a rule case, as does one starting with "rule-". For example, ""
     * gives true, "rule-3" gives true and "case-3" gives false.
     */
    public boolean isRuleCase(){return TextUtils.isEmpty(caseId) || caseId.startsWith("rule-");}

    public ResourceStatus getResStatus()
    {
        return resStatus;
    }
    public boolean isResAvailable() {
        return resStatus.isAvailable();
    }

    @Override
    public String toString()
    {
        // RowId prints as "null" when unset. resStatus.name() gives the enum constant's name, for
        // example "NOT_COMPLETE".
        String str =
                "TopicId:" + topicId + "\n"
                        + "CaseId:" + caseId + "\n"
                        + "RowId:" + rowId + "\n"
                        + "IsDefault:" + defaultCase + "\n"
                        + "ResStatus:" + resStatus.name() + "\n"
                        + "CaseLan:" + caseLan + "\n"
                        + "CaseType:" + caseType + "\n"
                        + "Variation:" + JsonUtils.formatJson(variations.toString());
        return str;
    }

}
