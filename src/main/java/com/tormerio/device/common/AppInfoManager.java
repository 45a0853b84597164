package com.tormerio.device.common;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.AlarmClock;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.tormerio.app.framework.HSApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers AppInfoProvider: whether an installed app passes an HSAppFilter, and the app infos (of
 * a Parcelable class with a constructor taking the package name) of one app or of every installed
 * app that passes.
 */
public class AppInfoManager {

    private static final long RECENT_USED_PERIOD = 24 * 60 * 60 * 1000L;

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * False for an app that isn't installed; a null filter passes every installed app.
     */
    public boolean isValid(String packageName, HSAppFilter appFilter) {
        PackageManager packageManager = HSApplication.getContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
        return appFilter == null || appFilter.apply(new InstalledApp(applicationInfo));
    }

    public Parcelable createAppInfo(Class appInfoClass, String packageName) throws Exception {
        return (Parcelable) appInfoClass.getConstructor(String.class).newInstance(packageName);
    }

    public ArrayList<Parcelable> getInstalledAppInfoList(Class appInfoClass, HSAppFilter appFilter) throws Exception {
        ArrayList<Parcelable> result = new ArrayList<>();
        PackageManager packageManager = HSApplication.getContext().getPackageManager();
        for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(0)) {
            if (appFilter == null || appFilter.apply(new InstalledApp(applicationInfo))) {
                result.add(createAppInfo(appInfoClass, applicationInfo.packageName));
            }
        }
        return result;
    }

    private static boolean handles(List<ResolveInfo> resolveInfos, String packageName) {
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                if (resolveInfo.activityInfo != null && packageName.equals(resolveInfo.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An installed app as the filter sees it; each property is looked up when asked.
     */
    private static class InstalledApp implements HSAppFilter.FilterableApp {
        private final ApplicationInfo applicationInfo;
        private final Context context = HSApplication.getContext();
        private final PackageManager packageManager = context.getPackageManager();

        InstalledApp(ApplicationInfo applicationInfo) {
            this.applicationInfo = applicationInfo;
        }

        @Override
        public boolean isLaunchable() {
            return packageManager.getLaunchIntentForPackage(getPackageName()) != null;
        }

        @Override
        public boolean isSysApp() {
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }

        @Override
        public boolean isLauncherApp() {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            return handles(packageManager.queryIntentActivities(intent, 0), getPackageName());
        }

        @Override
        public boolean isInputApp() {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.getInputMethodList() != null) {
                for (InputMethodInfo info : inputMethodManager.getInputMethodList()) {
                    if (getPackageName().equals(info.getPackageName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean isAlarmApp() {
            return handles(packageManager.queryIntentActivities(new Intent(AlarmClock.ACTION_SET_ALARM), 0), getPackageName());
        }

        @Override
        public boolean isMusicPlayer() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file:///music.mp3"), "audio/*");
            return handles(packageManager.queryIntentActivities(intent, 0), getPackageName());
        }

        @Override
        public boolean isRecentApp() {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager == null) {
                return false;
            }
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - RECENT_USED_PERIOD, now);
            if (stats != null) {
                for (UsageStats usageStats : stats) {
                    if (getPackageName().equals(usageStats.getPackageName()) && usageStats.getLastTimeUsed() > now - RECENT_USED_PERIOD) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public String getPackageName() {
            return applicationInfo.packageName;
        }
    }
}
