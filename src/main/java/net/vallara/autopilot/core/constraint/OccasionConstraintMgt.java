/*
 * Applies the same once-per-day rule as LifeTimeConstraint to the "occasion_constraint_mgt" type.
 * A new topic, or a topic with a blank case id while constraints are ignored, is allowed at once.
 * Otherwise AppUtils.daysBetween must report a positive count since the last successful fetch.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.utils.AppUtils;
import net.vallara.autopilot.utils.StringUtils;

public class OccasionConstraintMgt extends Constraint {


    OccasionConstraintMgt(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        if (ignoreConstraint && StringUtils.isBlank(getKey())) {
            // 测试结果为空立即返回
            return true;
        } else if (isNew()) {
            return true;
        }

        long lastDate = getLastTime();
        boolean allowed = true;
        // A record with a non-positive fetch time counts as never fetched, so the topic stays
        // allowed.
        if (lastDate > 0) {
            allowed = AppUtils.daysBetween(lastDate, System.currentTimeMillis()) > 0;
        }
        return allowed;
    }
}
