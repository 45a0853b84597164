/*
 * Topic-case model stored in the table UNAVAILABLE_TOPIC_CASE. Every case gets the status
 * NOT_COMPLETE whatever its id or JSON, and the default is reported as not allowed.
 */
package net.vallara.autopilot.core.serviceManager.topic.unavailable;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;

public final class UnavailableTopicCase extends UnavailableTopicCaseBase
{
    @Override
    public ResourceStatus createTopicCase(@NonNull String id, @NonNull JsonObject jsonObject)
    {
        return ResourceStatus.NOT_COMPLETE;
    }

    @Override
    public String getTableName()
    {
        return "UNAVAILABLE_TOPIC_CASE";
    }

    @Override
    public boolean isDefaultAllowed()
    {
        return false;
    }
}
