package com.umeng.commonsdk;

import android.content.Context;

/**
 * Replacement for Umeng's common SDK set-up (the SDK isn't served): keeps the settings it is
 * given and whether init ran, so that a run can read them.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean logEnabled;
    private static boolean processEvent;
    private static String appKey;
    private static String channel;
    private static int deviceType;

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void setProcessEvent(boolean enabled) {
        processEvent = enabled;
    }

    public static synchronized void init(Context context, String key, String channelName, int type, String pushSecret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
    }

    public static synchronized boolean isInitialized() {
        return appKey != null;
    }

    public static synchronized String getChannel() {
        return channel;
    }
}
