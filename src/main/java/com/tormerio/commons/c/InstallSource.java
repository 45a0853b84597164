package com.tormerio.commons.c;

import android.content.Context;

import com.tormerio.commons.config.AppConfig;

/**
 * Where the install came from, as the app config's "libCommons" / "Market" section tells: store,
 * media, channel, agency and a custom mark; each "" when not set. getAnalyticsChannel() is the
 * channel analytics report.
 */
public class InstallSource {

    private static String read(String key) {
        return AppConfig.getString("", "libCommons", "Market", key);
    }

    public static String getAnalyticsChannel(Context context) {
        return getChannel(context);
    }

    public static String getStore(Context context) {
        return read("Store");
    }

    public static String getMedia(Context context) {
        return read("Media");
    }

    public static String getChannel(Context context) {
        return read("Channel");
    }

    public static String getAgency(Context context) {
        return read("Agency");
    }

    public static String getCustom(Context context) {
        return read("Custom");
    }
}
