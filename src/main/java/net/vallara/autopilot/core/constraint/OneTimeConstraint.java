/*
 * Allows a topic again after the account's one-time interval, in seconds, has elapsed since its
 * last successful fetch. Ignoring constraints, or a new topic, allows it at once.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;

public class OneTimeConstraint extends Constraint {


    OneTimeConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        if (ignoreConstraint) {
            return true;
        } else if (isNew()) {
            return true;
        }

        long lastTime = getLastTime();
        if (lastTime <= 0) {
            return true;
        }
        // Example: an interval of 30 allows the topic only when more than 30000 ms separate now
        // from the last fetch.
        return (System.currentTimeMillis() - lastTime) > config.getOneTimeInterval() * 1000;
    }
}
