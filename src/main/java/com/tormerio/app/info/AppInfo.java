package com.tormerio.app.info;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tormerio.app.framework.HSApplication;

import net.vallara.common.utils.LaunchInfoManager;

/**
 * The app's version, the OS version and whether this is the app's first launch.
 */
public class AppInfo {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? -1 : packageInfo.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    public static String getVersionName() {
        return getVersionName(HSApplication.getContext());
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Whether this launch is the first one recorded: the launch is recorded on first use.
     */
    public static boolean isFirstLaunch() {
        LaunchInfoManager.initIfNeeded((Application) HSApplication.getContext().getApplicationContext());
        return LaunchInfoManager.getCurrentInfo().launchId == 1;
    }
}
