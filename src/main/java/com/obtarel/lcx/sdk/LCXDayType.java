package com.obtarel.lcx.sdk;

import java.util.Calendar;

/**
 * 星期: the day of a weekly notification, numbered as Calendar.DAY_OF_WEEK (Sunday 1 to Saturday
 * 7).
 */
public enum LCXDayType {
    SUNDAY(Calendar.SUNDAY),
    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY);

    private final int day;

    LCXDayType(int day) {
        this.day = day;
    }

    public int getDay() {
        return day;
    }
}
