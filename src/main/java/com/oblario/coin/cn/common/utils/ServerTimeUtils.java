package com.oblario.coin.cn.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The server's clock (set from the client config's timestamp; the device's until then) and its
 * dates as the app shows and compares them.
 */
public final class ServerTimeUtils {
    private static volatile long offsetMillis;

    private ServerTimeUtils() {
    }

    public static void setServerTime(long serverMillis) {
        offsetMillis = serverMillis - System.currentTimeMillis();
    }

    public static long currentServerTime() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * "yyyy-MM-dd" of a time in milliseconds.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(millis);
    }

    /**
     * "yyyy-MM-dd" of an ISO time ("2021-03-01T10:20:30Z", ...); throws when it doesn't parse.
     */
    public static String formatDate(String isoDateTime) {
        try {
            return formatDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(isoDateTime).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String getTodayString() {
        return formatDate(currentServerTime());
    }

    public static boolean isToday(long millis) {
        return formatDate(millis).equals(getTodayString());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" of an ISO time ("2021-03-01T10:20:30Z", ...); the text itself when
     * it doesn't parse.
     */
    public static String formatIsoDateTime(String isoDateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(isoDateTime));
        } catch (ParseException | NullPointerException e) {
            return isoDateTime;
        }
    }

    /**
     * "HH:mm:ss" of a duration in seconds.
     */
    public static String formatDuration(long seconds) {
        seconds = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
