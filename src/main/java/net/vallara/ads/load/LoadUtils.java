package net.vallara.ads.load;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import net.vallara.ads.base.AcbAd;
import net.vallara.autopilot.core.AppContext;

class LoadUtils {

    static boolean isActivityFinished(Activity activity) {
        return activity != null && activity.isFinishing();
    }

    static boolean containsAd(List<AcbAd> ads, AcbAd ad) {
        for (AcbAd each : ads) {
            if (each.equalsAd(ad)) {
                return true;
            }
        }
        return false;
    }

    static boolean isConnected() {
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Whether a process of this app is in the foreground.
     */
    static boolean isAppForeground() {
        try {
            ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.processName.equals(AppContext.getContext().getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }
}
