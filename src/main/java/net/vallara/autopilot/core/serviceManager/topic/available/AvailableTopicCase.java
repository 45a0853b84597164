/*
 * Topic-case model stored in the table AVAILABLE_TOPIC_CASE. It works out each case's status from
 * its id and JSON through ResourceUtils.resolveStatus, using this service's context, and it
 * reports the default as not allowed.
 */
package net.vallara.autopilot.core.serviceManager.topic.available;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import net.vallara.autopilot.core.serviceManager.topiccase.ResourceStatus;
import net.vallara.autopilot.utils.ResourceUtils;

public final class AvailableTopicCase extends AvailableTopicCaseBase
{
    @Override
    public ResourceStatus createTopicCase(@NonNull String id, @NonNull JsonObject jsonObject)
    {
        return ResourceUtils.resolveStatus(context, id, jsonObject);
    }

    @Override
    public String getTableName()
    {
        return "AVAILABLE_TOPIC_CASE";
    }

    @Override
    public boolean isDefaultAllowed()
    {
        return false;
    }
}
