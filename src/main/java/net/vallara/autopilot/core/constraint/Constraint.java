/*
 * Base for per-topic rules that decide whether a topic may be fetched again. Each instance pairs a
 * topic description, account settings and the topic's optional last-update record. Subclasses
 * implement isAllowed on top of the helpers here, and those helpers treat a missing update record
 * as a topic that was never fetched.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicType;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;

public abstract class Constraint {
    @NonNull
    private final TopicInfo topic;
    protected @NonNull
    final AccountInfo config;

    @Nullable
    private final TopicUpdateInfo serviceData;
    private final Context appContext;

    @NonNull
    public String getTopicId() {
        return topic.getTopicId();
    }

    public Constraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.serviceData = topicServiceData;
        this.topic = topic;
    }

    /**
     * ignoreConstraint lets subclasses bypass their timing rule, and each subclass decides for
     * itself when that bypass applies.
     */
    public abstract boolean isAllowed(boolean ignoreConstraint);

    /**
     * Returns 0 when there is no update record; subclasses treat any value at or below 0 as never
     * fetched and allow the topic.
     */
    long getLastTime() {
        if (serviceData == null) {
            return 0;
        }
        return serviceData.getLastFetchSuccessTime();
    }

    public boolean isNew() {
        if (serviceData == null) {
            return true;
        }
        return serviceData.isDefault();
    }

    /**
     * Returns an empty string when there is no record, so the blank-key checks in subclasses are
     * true for topics never seen.
     */
    @NonNull
    public String getKey() {
        if (serviceData == null) {
            return "";
        }
        return serviceData.getCaseId();
    }

    @NonNull
    public TopicType getTopicInfo() {
        return topic.getType();
    }

    /**
     * Both the topic's own flag and the account's language support must hold for the topic to be
     * enabled.
     */
    public boolean isEnabled() {
        return topic.isSpLan() && config.isSupportLanguages();
    }
}
