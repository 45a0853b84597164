/*
 * Applies the same daily rule as LifeTimeConstraint but never consults isNew. A topic is therefore
 * refused whenever its record holds a positive fetch time and no day has passed, even if the
 * record is marked default.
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

public class LocalLifeTimeConstraint extends Constraint {


    LocalLifeTimeConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }

    @Override
    public boolean isAllowed(boolean ignoreConstraint) {
        if (ignoreConstraint && StringUtils.isBlank(getKey())) {
            // 测试结果为空立即返回
            return true;
        }

        // Without a record getLastTime returns 0, so the guard below is skipped and the topic is
        // allowed.
        long lastDate = getLastTime();
        boolean allowed = true;
        if (lastDate > 0) {
            allowed = AppUtils.daysBetween(lastDate, System.currentTimeMillis()) > 0;
        }

        return allowed;
    }
}
