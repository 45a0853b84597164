package com.tormerio.commons.c;

import android.content.Context;

import com.tormerio.commons.config.AppConfig;

/**
 * Where the install came from, as the app config's "libCommons" / "Market" section tells: store,
 * media, channel, agency and a custom mark; each "" when not set. a() is the channel analytics
 * report.
 */
public class b_2 {

    private static String read(String key) {
        return AppConfig.getString("", "libCommons", "Market", key);
    }

    public static String a(Context context) {
        return d(context);
    }

    public static String b(Context context) {
        return read("Store");
    }

    public static String c(Context context) {
        return read("Media");
    }

    public static String d(Context context) {
        return read("Channel");
    }

    public static String e(Context context) {
        return read("Agency");
    }

    public static String f(Context context) {
        return read("Custom");
    }
}
