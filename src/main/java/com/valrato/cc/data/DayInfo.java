package com.valrato.cc.data;

import java.util.Calendar;

/** One column of the fortune pages: a day, month or year, with the moment it stands for. */
public class DayInfo {

    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final long longTime;

    /** The moment of the calendar; month is 1-based here. */
    public DayInfo(Calendar calendar) {
        // Fields are read once, in the calendar's own time zone; later changes to the calendar do
        // not reach this object.
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts January as 0, so +1 gives 1..12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour clock, 0..23.
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        longTime = calendar.getTimeInMillis();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public long getLongTime() {
        return longTime;
    }
}
