/*
 * Reports the "WithDraw_Apply_2" event with the days since install grouped into a bucket, together
 * with the level.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;

import com.oblario.coin.cn.common.analytics.EventTracker;

public class WithdrawApply2DaysTrack extends WithdrawApplyTrack {

    public WithdrawApply2DaysTrack(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        EventTracker.trackEvent("WithDraw_Apply_2", "day", durationBucket(), "level", level);
    }

    @Override
    protected String durationBucket() {
        long days = hoursSinceInstall() / 24;
        // Days are whole hours divided by 24 and rounded down: 50 hours is 2 days, which lands in
        // "2-3"; 18 days or more gives ">18".
        String bucket =  days < 1 ? "0-1" : days< 2 ? "1-2" : days< 3 ? "2-3" : days< 5 ? "3-5" : days< 7 ? "5-7" : days< 9 ? "7-9" : days< 12 ? "9-12" : days< 15 ? "12-15" : days< 18 ? "15-18"  : ">18";
        return bucket;
    }

}
