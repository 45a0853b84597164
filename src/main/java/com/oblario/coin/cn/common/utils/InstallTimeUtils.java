package com.oblario.coin.cn.common.utils;

import android.content.Context;

import com.tormerio.app.framework.HSApplication;

/**
 * When the app was first installed (the package's firstInstallTime).
 */
public final class InstallTimeUtils {
    private InstallTimeUtils() {
    }

    public static long getInstallTime() {
        Context context = HSApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    public static int getDaysSinceInstall() {
        return (int) ((System.currentTimeMillis() - getInstallTime()) / (24L * 60 * 60 * 1000));
    }
}
