/*
 * Builds current date and time values for event fields. It gives a formatted UTC timestamp string
 * and local calendar readings packed into decimal integers, whose digits read as year, month and
 * day, and for the long form also hour, minute and second.
 */
package com.brinotor.dataanalytics.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String getUtcTimestamp() {
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        DateFormat dateFormat = new SimpleDateFormat("", Locale.CHINA);
        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(new Date());
    }

    // Current local date as yyyyMMdd
    public static int getDateInt() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added; January yields 1, not 0.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        // E.g. year Y, month 3, day 5 gives Y*10000 + 300 + 5, so the last four digits read 0305.
        return year * 10000 + month * 100 + date;
    }

    // Current local date and time as yyyyMMddHHmmss
    public static long getDateTimeLong() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        // The date part is cast to long before multiplying by 1000000, since a yyyyMMdd value
        // times a million overflows int; e.g. 14:07:09 adds 140709.
        return (long)(year * 10000 + month * 100 + date) * 1000000
                + (long)(hour * 10000 + min * 100 + sec);
    }
}
