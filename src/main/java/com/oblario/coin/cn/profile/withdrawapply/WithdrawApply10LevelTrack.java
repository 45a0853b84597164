/*
 * Withdrawal-apply event that reports only the level under "WithDraw_Apply_10", with no
 * time-since-install bucket.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;

import com.oblario.coin.cn.common.analytics.EventTracker;

class WithdrawApply10LevelTrack extends WithdrawApplyTrack {

    public WithdrawApply10LevelTrack(Activity activity) {
        super(activity);
    }

    @Override
    public void report() {
        EventTracker.trackEvent("WithDraw_Apply_10", "level", level);
    }

    @Override
    protected String durationBucket() {
        // report() here does not call this method, so it returns null.
        return null;
    }
}
