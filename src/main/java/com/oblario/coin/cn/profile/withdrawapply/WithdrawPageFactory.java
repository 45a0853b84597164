/*
 * Maps a page id string to the withdrawal-apply tracker for that page and sets its level.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;

public class WithdrawPageFactory {
    /**
     * page must not be null, since a switch on a null String throws NullPointerException. Only
     * "1", "2", "5" and "10" give a tracker; any other value returns null and no level is set.
     */
    public static WithdrawApplyTrack create(String page, int level, Activity activity) {
        WithdrawApplyTrack track = null;
        switch (page) {
            case "1":
                track = new WithdrawApply1HoursTrack(activity);
                break;
            case "2":
                track = new WithdrawApply2DaysTrack(activity);
                break;
            case "5":
                track = new WithdrawApply5DaysTrack(activity);
                break;
            case "10":
                track = new WithdrawApply10LevelTrack(activity);
                break;
        }
        if (track != null) {
            track.setLevel(level);
        }
        return track;
    }
}
