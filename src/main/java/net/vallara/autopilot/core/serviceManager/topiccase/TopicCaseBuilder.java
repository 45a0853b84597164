/*
 * Collects the fields of a TopicCase and checks the case id before creating it. The first
 * constructor starts a new case: string fields are "" and the status is UNKNOWN. The copy
 * constructor seeds every field from an existing case, so callers can change a few values and
 * rebuild. The setters return the builder for chaining, and build() is the only place a TopicCase
 * gets constructed from these fields.
 */
package net.vallara.autopilot.core.serviceManager.topiccase;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

public final class TopicCaseBuilder
{
    @Nullable
    private Integer rowId;

    @NonNull
    private String caseLan;

    @NonNull
    private String caseType;

    @NonNull
    private String caseId;

    /**
     * Topic id and default flag are final, so a rebuilt case always keeps the topic and default
     * flag it started with.
     */
    @NonNull
    private final String topicId;

    @NonNull
    private JsonObject variations;

    private final boolean defaultCase;
    /**
     * Stays UNKNOWN unless setResStatus is called or the copy constructor takes a status from an
     * existing case.
     */
    private ResourceStatus resStatus = ResourceStatus.UNKNOWN;

    public TopicCaseBuilder(@NonNull String topicId, @NonNull JsonObject variations, boolean defaultCase)
    {
        this.topicId = topicId;
        this.variations = variations;
        this.defaultCase = defaultCase;

        this.caseLan = "";
        this.caseType = "";
        this.caseId = "";
    }

    public TopicCaseBuilder(@NonNull TopicCase topicCase)
    {
        this.rowId = topicCase.getRowId();
        this.caseId = topicCase.getCaseId();
        this.topicId = topicCase.getTopicId();
        this.caseType = topicCase.getCaseType();
        this.caseLan = topicCase.getCaseLan();
        // The copy shares the same JsonObject instance, so mutating it changes the source case's
        // variations too.
        this.variations = topicCase.getVariations();
        this.defaultCase = topicCase.isDefaultCase();
        this.resStatus = topicCase.getResStatus();
    }

    /**
     * Returns null when the case id is non-empty and starts with neither "rule-" nor "case-". For
     * example, "case-12" and "" build, while "exp-12" yields null, which callers must handle.
     */
    @Nullable
    public TopicCase build()
    {
        boolean caseDesc = TextUtils.isEmpty(caseId) || caseId.startsWith("rule-") || caseId.startsWith("case-");
        if (caseDesc) {
            return new TopicCase(rowId, caseId, topicId, caseType, caseLan, variations, defaultCase, resStatus);
        }
        return null;
    }

    public TopicCaseBuilder setVariations(@NonNull JsonObject variations)
    {
        this.variations = variations;
        return this;
    }

    /**
     * Accepts null, which leaves the built case without a row id.
     */
    public TopicCaseBuilder setRowId(Integer rowId)
    {
        this.rowId = rowId;
        return this;
    }

    /**
     * A null id becomes "". That empty id passes build()'s check and makes isRuleCase true.
     */
    public TopicCaseBuilder setCaseId(String caseId)
    {
        this.caseId = caseId == null ? "" : caseId;
        return this;
    }
    public TopicCaseBuilder setResStatus(ResourceStatus status)
    {
        this.resStatus = status;
        return this;
    }

    public TopicCaseBuilder setCaseType(String caseType)
    {
        this.caseType = caseType == null ? "" : caseType;
        return this;
    }

    public TopicCaseBuilder setCaseLan(String caseLan)
    {
        this.caseLan = caseLan == null ? "" : caseLan;
        return this;
    }
}
