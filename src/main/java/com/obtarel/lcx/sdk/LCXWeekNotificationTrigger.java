package com.obtarel.lcx.sdk;

/**
 * Fires at the time of day on the given day of the week.
 */
public class LCXWeekNotificationTrigger extends LCXNotificationTrigger {
    private LCXDayType dayOfWeek;

    public LCXDayType getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(LCXDayType dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
}
