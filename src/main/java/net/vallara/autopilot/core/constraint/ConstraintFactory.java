/*
 * Maps a topic's type string to the matching Constraint subclass and passes each one the same
 * context, account settings, topic and optional update record. A null topic gives null. An
 * unrecognised type string is reported through Assertions and also gives null, so callers must
 * handle a null result in both cases.
 */
package net.vallara.autopilot.core.constraint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.vallara.autopilot.core.serviceManager.topicmeta2.TopicInfo;
import net.vallara.autopilot.core.serviceManager.service.main.settings.AccountInfo;
import net.vallara.autopilot.core.serviceManager.service.isolated.topicupdate.TopicUpdateInfo;
import net.vallara.autopilot.utils.Assertions;

public class ConstraintFactory {
    /**
     * @param topicData : 可能为空(用户从未收集过的)
     */
    @Nullable
    public static Constraint createConstraint(@NonNull Context context, @NonNull AccountInfo config, TopicInfo topicInfo, @Nullable TopicUpdateInfo topicData) {
        if (topicInfo == null) {
            return null;
        }
        // Matching is on the exact string value. "micro_life_time" builds a subclass of
        // LifeTimeConstraint and so follows the same daily rule, while "local_life_time" builds a
        // separate class that skips the isNew check.
        switch (topicInfo.getType().getValue()) {
            case "life_time":
                return new LifeTimeConstraint(context, config, topicData, topicInfo);
            case "micro_life_time":
                return new MicroLifeTimeConstraint(context, config, topicData, topicInfo);
            case "local_life_time":
                return new LocalLifeTimeConstraint(context, config, topicData, topicInfo);
            case "occasion_constraint_mgt":
                return new OccasionConstraintMgt(context, config, topicData, topicInfo);
            case "occasion_value_mgt":
                return new OccasionValueConstraint(context, config, topicData, topicInfo);
            case "one_day":
                return new OneDayConstraint(context, config, topicData, topicInfo);
            case "one_time":
                return new OneTimeConstraint(context, config, topicData, topicInfo);
            case "rtot_popup":
                return new RtotPopupConstraint(context, config, topicData, topicInfo);
            case "objects":
                return new ObjectsConstraint(context, config, topicData, topicInfo);
            default:
                // The message includes the raw type value so the unknown type can be identified in
                // reports.
                Assertions.reportAssertion(context, "err: unsupported topic type '" + topicInfo.getType().getValue() +
                        "' , please upgrade the Autopilot SDK to the latest version.");
                return null;
        }
    }
}
