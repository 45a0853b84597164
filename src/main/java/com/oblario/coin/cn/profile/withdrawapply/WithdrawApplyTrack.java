/*
 * Base for the withdrawal-apply analytics events. It keeps the activity used to read the app's
 * first install time and a level string; subclasses turn the hours since install into a bucket
 * label and send it in report(). Callers set the level before reporting.
 */
package com.oblario.coin.cn.profile.withdrawapply;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public abstract class WithdrawApplyTrack {

    private final Activity activity;
    /**
     * Stays null until setLevel is called, and report() sends it as it is.
     */
    protected String level;

    WithdrawApplyTrack(Activity activity) {
        this.activity = activity;
    }

    public abstract void report();

    public void setLevel(int level) {
        // Concatenating with "" turns the int into its decimal text, so 3 becomes "3".
        this.level = "" + level;
    }

    protected abstract String durationBucket();

    /**
     * Gives whole hours since first install, rounded down: 5,400,000 ms is 1 hour. A negative
     * difference, when the clock is earlier than the install time, or any exception (printed)
     * gives 0.
     */
    long hoursSinceInstall() {
        long duration = 0;
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            long millis = System.currentTimeMillis() - packageInfo.firstInstallTime;
            long hours = millis / 1000 / 3600;
            if (hours >= 0) {
                duration = hours;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return duration;
    }
}
