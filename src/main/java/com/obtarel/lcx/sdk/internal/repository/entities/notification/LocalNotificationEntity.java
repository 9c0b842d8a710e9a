package com.obtarel.lcx.sdk.internal.repository.entities.notification;

/**
 * A local notification as it is stored: id is the request id's hash code, the date is when it was
 * added (month 1 to 12), and dayOfWeek is 1 (Sunday) to 7 for a weekly one, 0 for a daily one.
 */
public class LocalNotificationEntity {

    public String getBody() {
        return body;
    }

    public int getDay() {
        return day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public int getDelay() {
        return delay;
    }

    public int getHour() {
        return hour;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return id;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public String getTitle() {
        return title;
    }

    public int getYear() {
        return year;
    }

    public boolean isRepeat() {
        return repeat != 0;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * @param repeat 1 to repeat, 0 not to.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYear(int year) {
        this.year = year;
    }

    private int id;
    private String title;
    private String body;
    private int iconResId;
    private int repeat;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int delay;
    private int dayOfWeek;
}
