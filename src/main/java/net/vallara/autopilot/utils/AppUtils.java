/*
 * Static helpers for the SDK: a language tag from the default locale, calendar-day comparisons in
 * the default time zone, a cached debuggable flag, a network check and a broadcast that swallows
 * its exceptions. isDebuggable keeps its answer in a static field after the first call that has a
 * context, so Assertions and Md5Utils, which call it, all see the same value.
 */
package net.vallara.autopilot.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    private static final List<String> traditionalChineseRegions = Collections.unmodifiableList(Arrays.asList("HK", "MO", "TW"));

    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage().toLowerCase();
        // Maps the language to a tag. Chinese gets a script subtag, and the legacy codes in, iw
        // and ji that Locale can return become id, he and yi. Any other language is returned as it
        // is, so fr_FR gives fr.
        switch (language) {
            case "zh":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String script = locale.getScript();
                    if (!TextUtils.isEmpty(script)) {
                        return language + "-" + script;
                    }
                }
                // Fallthrough to deciding the language tag based on region
                String region = locale.getCountry().toUpperCase();
                // With no script available, the region decides: zh_TW gives zh-Hant, while zh_CN
                // or an empty region gives zh-Hans.
                if (traditionalChineseRegions.contains(region)) {
                    return "zh-Hant";
                } else {
                    return "zh-Hans";
                }
            case "in":
                return "id";
            case "iw":
                return "he";
            case "ji":
                return "yi";
            default:
                return language;
        }
    }

    /**
     * Returns midnight at the start of the timestamp's day in the default time zone; clear() first
     * drops the hour, minute, second and millisecond fields.
     */
    private static Calendar startOfDay(long timeStamp) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeStamp);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DATE));
        return day;
    }

    public static void sendBroadcastSafely(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSameDay(long ts1, long ts2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(ts1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(ts2);
        // Two timestamps match when both the year and the day of year agree in the default time
        // zone, so 23:59 and 00:01 on the next day do not match.
        return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) && cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
    }

    private static Boolean debuggable = null;
    public static boolean isDebuggable(Context context) {
        // The first result worked out from a context is kept for the rest of the process. A null
        // context returns false without caching anything.
        if (debuggable != null) return debuggable;
        if (context == null) return false;
        debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        return debuggable;
    }

    public static long daysBetween(long firstTimeStamp, long secondTimeStamp) {
        Calendar firstDay = startOfDay(firstTimeStamp);
        Calendar secondDay = startOfDay(secondTimeStamp);
        // Rounding absorbs days of 23 or 25 hours around daylight-saving changes: midnights 23
        // hours apart give 23/24 ≈ 0.96, which rounds to 1. The result is negative when the second
        // timestamp falls on an earlier day.
        return Math.round((double) (secondDay.getTimeInMillis() - firstDay.getTimeInMillis())
                / TimeUnit.DAYS.toMillis(1));
    }

    public static boolean isNetworkAvailable(Context context) {
        // Stays false for a null context, when there is no active network, or when the
        // connectivity service throws any exception.
        boolean isConnected = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                isConnected = (activeNetwork != null) && activeNetwork.isConnected();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isConnected;
    }

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
}
