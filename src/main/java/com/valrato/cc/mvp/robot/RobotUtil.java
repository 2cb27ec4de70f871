package com.valrato.cc.mvp.robot;

import com.valrato.cc.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Small helpers of the robot page: the "closed today" flag of the question tips, random picks and
 * time labels.
 */
public class RobotUtil {

    private static final String KEY_CLOSE_DAY = "robot_tips_close_day";

    private static String today() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. Day
        // boundaries follow the device's time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    public static void saveTodayClose() {
        PrefsUtil.setvar(KEY_CLOSE_DAY, today());
    }

    public static boolean isTodayClose() {
        // Day strings are compared, so the flag lapses at local midnight. It is true only when the
        // stored value is today's yyyyMMdd.
        return today().equals(PrefsUtil.var(KEY_CLOSE_DAY));
    }

    /** A random index in [0, size). */
    public static int getRandomInRange(int size) {
        // A size of 0 or less returns 0 instead of throwing, so callers must still check that the
        // list is non-empty before indexing.
        return size <= 0 ? 0 : new Random().nextInt(size);
    }

    /** "HH:mm" for a time of today, "MM-dd HH:mm" otherwise; stamp in milliseconds. */
    public static String getTimeByStamp(long stamp) {
        Date date = new Date(stamp);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
        // A stamp from an earlier day, even one in another year, shows month and day but no year.
        String pattern = day.equals(today()) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
