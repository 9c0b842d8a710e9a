package com.obtarel.lcx.sdk;

/**
 * 本地通知触发条件: the time of day, and whether it repeats. See LCXDayNotificationTrigger and
 * LCXWeekNotificationTrigger.
 */
public abstract class LCXNotificationTrigger {
    private int hour;
    private int minute;
    private boolean repeat;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public boolean isRepeats() {
        return repeat;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }
}
