package com.oblario.coin.cn;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Bugly's crash reporting service is outside: in the runs its start reports nothing anywhere
 * (robolectric.properties registers this shadow).
 */
@Implements(CrashReport.class)
public class BuglyShadow {

    @Implementation
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
