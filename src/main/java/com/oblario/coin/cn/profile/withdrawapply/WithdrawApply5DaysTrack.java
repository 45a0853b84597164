/*
 * Reports the "WithDraw_Apply_5" event with the days since install grouped into five-day buckets,
 * together with the level.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;

import com.oblario.coin.cn.common.analytics.EventTracker;

public class WithdrawApply5DaysTrack extends WithdrawApplyTrack{
    public WithdrawApply5DaysTrack(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        EventTracker.trackEvent("WithDraw_Apply_5", "day", durationBucket(), "level", level);
    }

    @Override
    protected String durationBucket() {
        long days = hoursSinceInstall() / 24;
        // Days are rounded down from hours / 24: 100 hours is 4 days, giving "0-5", and 1100 hours
        // is 45 days, giving ">45".
        String bucket = days < 5 ? "0-5" : days < 10 ? "5-10" : days < 15 ? "10-15"  : days < 20 ? "15-20" : days < 25 ? "20-25" : days < 30 ? "25-30": days < 35 ? "30-35": days < 40 ? "35-40": days < 45 ? "40-45" : ">45";
        return bucket;
    }
}
