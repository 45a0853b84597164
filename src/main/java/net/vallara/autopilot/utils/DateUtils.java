/*
 * Checks whether the current time falls inside a daily window given as two HH:mm times.
 * parseTodayTime joins each time with today's date and parses the result into local milliseconds.
 * isInTimeSection then compares those values with the clock and stretches windows that cross
 * midnight.
 */
package net.vallara.autopilot.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String datePattern = "yyyy-MM-dd";
    public static String dateTimePattern = "yyyy-MM-dd HH:mm";

    /**
     * For "22:30" this parses "<today> 22:30". A string that is null or cannot be parsed yields 0,
     * which isInTimeSection treats as no window at all.
     */
    public static long parseTodayTime(String timeStr) {
        try {
            // 拼上当前日期
            SimpleDateFormat dateTimerFormat = new SimpleDateFormat(dateTimePattern);
            SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
            String todayDateStr = dateFormat.format(new Date());
            Date date = dateTimerFormat.parse(todayDateStr + " " + timeStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar.getTimeInMillis();
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 当前时间是否在配置的时间段内
     */
    public static boolean isInTimeSection(String sectionStartTime, String sectionEndTime) {
        long sectionStartTimestamp = parseTodayTime(sectionStartTime);
        long sectionEndTimestamp = parseTodayTime(sectionEndTime);
        long currentTimestamp = System.currentTimeMillis();
        // 时间区间为空，当成通过检查
        if (sectionStartTimestamp == 0 || sectionEndTimestamp == 0) {
            return true;
        }

        // A start later than the end means the window crosses midnight. For 22:00–08:00 at 03:00,
        // the start moves back to yesterday 22:00. At 23:00, the end moves forward to tomorrow
        // 08:00. At 12:00 the end also moves, but 22:00 today is still ahead, so the result is
        // false.
        if (sectionStartTimestamp > sectionEndTimestamp) {
            if (currentTimestamp < sectionEndTimestamp) {
                // 把开始时间向前推一天，比如22点到8点，凌晨时取前一天22点
                sectionStartTimestamp -= 1000 * 60 * 60 * 24;
            } else {
                // 把结束时间向后推一天，比如22点到8点，返回8点
                sectionEndTimestamp += 1000 * 60 * 60 * 24;
            }
        }
        // Both bounds are exclusive, so a window whose start and end times are equal never
        // matches.
        if (sectionStartTimestamp < currentTimestamp && sectionEndTimestamp > currentTimestamp) {
            Logger.debug("Autopilot:true,sectionStartTime：" + sectionStartTimestamp + "\nsectionEndTime" + sectionEndTimestamp
                    + "\nnow time：" + currentTimestamp);
            return true;
        } else {
            Logger.debug("Autopilot:false,sectionStartTime：" + sectionStartTimestamp + "\nsectionEndTime" + sectionEndTimestamp
                    + "\nnow time：" + currentTimestamp);
            return false;
        }
    }
}
