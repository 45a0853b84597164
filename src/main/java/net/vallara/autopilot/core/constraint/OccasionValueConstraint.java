/*
 * Decides re-fetching for "occasion_value_mgt" topics with the shared daily rule. A topic is
 * allowed immediately when constraints are ignored and its case id is blank, or when it is new.
 * Otherwise it is allowed only once AppUtils.daysBetween from the last successful fetch to now is
 * positive.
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

public class OccasionValueConstraint extends Constraint {


    OccasionValueConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo initialTopicServiceData, @NonNull TopicInfo topic) {
        super(context, config, initialTopicServiceData, topic);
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
        // Only a positive last fetch time is compared, so a zero or negative stored time leaves
        // the topic allowed.
        if (lastDate > 0) {
            allowed = AppUtils.daysBetween(lastDate, System.currentTimeMillis()) > 0;
        }
        return allowed;
    }
}
