/*
 * Reports the "WithDraw_Apply_1" event with the hours since install grouped into a bucket,
 * together with the level.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;

import com.oblario.coin.cn.common.analytics.EventTracker;

public class WithdrawApply1HoursTrack extends WithdrawApplyTrack{
    public WithdrawApply1HoursTrack(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        EventTracker.trackEvent("WithDraw_Apply_1", "hour", durationBucket(), "level", level);
    }

    @Override
    protected String durationBucket() {
        long hours = hoursSinceInstall();
        // Whole hours are matched against rising limits; for example 6 hours fails every test
        // below 8 and lands in "5-8", while 17 or more gives ">17".
        String bucket = hours < 1 ? "0-1" : hours < 2 ? "1-2" : hours < 3 ? "2-3" : hours < 4 ? "3-4" : hours < 5 ? "4-5" : hours < 8 ? "5-8" : hours < 11 ? "8-11" : hours < 14 ? "11-14" : hours < 17 ? "14-17" : ">17";
        return bucket;
    }
}
