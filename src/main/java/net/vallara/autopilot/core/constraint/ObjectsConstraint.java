/*
 * Allows a topic again once the account's objects interval, in seconds, has passed since its last
 * successful fetch.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;

public class ObjectsConstraint extends Constraint {


    ObjectsConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        // Unlike the daily constraints, ignoreConstraint bypasses the rule unconditionally,
        // without checking the case id.
        if (ignoreConstraint) {
            return true;
        }
        if (isNew()) {
            return true;
        }

        long lastTime = getLastTime();
        if (lastTime <= 0) {
            return true;
        }
        // The interval is multiplied by 1000 to compare against the millisecond difference. With
        // an interval of 600, the topic is allowed once more than 600000 ms have elapsed; exactly
        // 600000 ms is still refused.
        return (System.currentTimeMillis() - lastTime) > config.getObjectsInterval() * 1000;
    }
}
