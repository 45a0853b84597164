package com.oblario.coin.cn.common.utils;

import com.oblario.coin.cn.common.analytics.EventTracker;
import com.selvivo.util.PrefsHelper;

/**
 * Reports a user who comes back the day after the install, once.
 */
public final class RetentionTracker {

    private RetentionTracker() {
    }

    public static void trackDayOneRetention() {
        if (InstallTimeUtils.getDaysSinceInstall() == 1) {
            PrefsHelper.getDefault().runOnce(() -> EventTracker.trackEvent("Retention_Day1"), "pref_day_one_retention");
        }
    }
}
