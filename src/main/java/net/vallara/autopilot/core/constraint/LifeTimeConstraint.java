/*
 * Allows a topic again only when AppUtils.daysBetween reports a positive count from the last
 * successful fetch to now. Untested and new topics are let through early.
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

public class LifeTimeConstraint extends Constraint {


    LifeTimeConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        // The bypass applies only when ignoreConstraint is set and the case id is blank; with a
        // non-blank case id the day rule still runs, even when constraints are being ignored.
        if (ignoreConstraint && StringUtils.isBlank(getKey())) {
            // 测试结果为空立即返回
            return true;
        } else if (isNew()) {
            return true;
        }

        long lastDate = getLastTime();
        boolean allowed = true;
        if (lastDate > 0) {
            // Example: if daysBetween returns 0 for the last fetch time and now, the topic is
            // refused; a return of 1 or more allows it.
            allowed = AppUtils.daysBetween(lastDate, System.currentTimeMillis()) > 0;
        }
        return allowed;
    }
}
