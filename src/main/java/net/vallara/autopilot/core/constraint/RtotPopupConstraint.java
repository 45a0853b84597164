/*
 * Gates "rtot_popup" topics purely on the time elapsed since the last successful fetch, measured
 * against the account's popup interval in seconds. It uses neither the ignoreConstraint flag nor
 * isNew, so only the stored fetch time matters.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;

public class RtotPopupConstraint extends Constraint {


    RtotPopupConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo initialTopicServiceData, @NonNull TopicInfo topic) {
        super(context, config, initialTopicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        long lastTime = getLastTime();
        // A missing record or a non-positive stored time means never fetched, so the topic is
        // allowed.
        if (lastTime <= 0) {
            return true;
        }
        // Example: an interval of 120 means more than 120000 ms must have passed before the topic
        // is allowed again.
        return (System.currentTimeMillis() - lastTime) > config.getRtotPopupInterval() * 1000;
    }
}
