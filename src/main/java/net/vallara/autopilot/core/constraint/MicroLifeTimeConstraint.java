/*
 * Reuses LifeTimeConstraint's rule unchanged and is selected by the factory for the
 * "micro_life_time" type. A topic passes only when it is new, when it is bypassed with a blank
 * key, or when daysBetween reports a positive count.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;

public class MicroLifeTimeConstraint extends LifeTimeConstraint {


    MicroLifeTimeConstraint(Context context, @NonNull AccountInfo config, @Nullable TopicUpdateInfo topicServiceData, @NonNull TopicInfo topic) {
        super(context, config, topicServiceData, topic);
    }
}
