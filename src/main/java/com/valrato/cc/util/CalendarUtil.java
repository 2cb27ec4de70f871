package com.valrato.cc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.ArrayList;
import java.util.TimeZone;

import com.valrato.cc.data.DayInfo;

/**
 * Time texts. Times given in seconds (below 10^11) are taken as seconds, others as milliseconds.
 */
public class CalendarUtil {

    private static long toMillis(long time) {
        // A present-day time in seconds is far below 10^11 and one in milliseconds far above, e.g.
        // 1.6e9 s against 1.6e12 ms.
        return time < 100000000000L ? time * 1000 : time;
    }

    private static String format(String pattern, long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. It uses the
        // device's time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** "今天 08:05", "昨天 08:05", "03-07 08:05" this year, else "2019-03-07". */
    public static String getTimeShowByDay(long now, long time) {
        long t = toMillis(time);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        // Midnight of now's day in the device's time zone.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long start = today.getTimeInMillis();
        // Times later than now also count as today.
        if (t >= start) return "今天 " + format("HH:mm", t);
        // Yesterday is the 24 hours before today's midnight.
        if (t >= start - 24 * 3600 * 1000L) return "昨天 " + format("HH:mm", t);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)) return format("MM-dd HH:mm", t);
        return format("yyyy-MM-dd", t);
    }

    /** "刚刚", "5分钟前", "3小时前", "2天前" within a week, else the date. */
    public static String getRecentlyTime(long now, long time) {
        // A time in the future gives a negative diff and shows "刚刚".
        long diff = (now - toMillis(time)) / 1000;
        if (diff < 60) return "刚刚";
        // Integer division rounds down: 119 s gives "1分钟前".
        if (diff < 3600) return diff / 60 + "分钟前";
        if (diff < 24 * 3600) return diff / 3600 + "小时前";
        if (diff < 7 * 24 * 3600) return diff / (24 * 3600) + "天前";
        return format("yyyy-MM-dd", toMillis(time));
    }

    /** A duration in milliseconds as "1天2小时3分钟" (parts that are 0 are left out, at least "0分钟"). */
    public static String formateDuring(long millis) {
        // Seconds are dropped. For example, 90061000 ms is 1501 minutes: 1 day, 61 % 60... that is
        // 1 hour and 1 minute, giving "1天1小时1分钟".
        long minutes = millis / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        long mins = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("天");
        if (hours > 0) sb.append(hours).append("小时");
        // Zero parts in the middle are skipped: one day and five minutes gives "1天5分钟".
        if (mins > 0 || sb.length() == 0) sb.append(mins).append("分钟");
        return sb.toString();
    }

    /** A duration in milliseconds as "mm:ss". */
    public static String formateDuring2(long millis) {
        // Minutes don't wrap at 60: 3725000 ms gives "62:05". Negative input gives "00:00".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** 31 days around the moment (the moment's own day at index 15), Shanghai time. */
    public static List<DayInfo> getDayRange(long time) {
        return range(time, Calendar.DAY_OF_MONTH, 15);
    }

    /** 13 months around the moment (its own month at index 6), Shanghai time. */
    public static List<DayInfo> getMonthRange(long time) {
        return range(time, Calendar.MONTH, 6);
    }

    /** 21 years around the moment (its own year at index 10), Shanghai time. */
    public static List<DayInfo> getYearRange(long time) {
        return range(time, Calendar.YEAR, 10);
    }

    private static List<DayInfo> range(long time, int field, int half) {
        List<DayInfo> list = new ArrayList<>();
        for (int i = -half; i <= half; i++) {
            // Each step starts from the original moment, so i is an offset from it, not from the
            // previous entry. Calendar.add clamps the day, so the 31st plus one month lands on the
            // last day of a shorter month.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            c.setTimeInMillis(time);
            c.add(field, i);
            list.add(new DayInfo(c));
        }
        return list;
    }
}
