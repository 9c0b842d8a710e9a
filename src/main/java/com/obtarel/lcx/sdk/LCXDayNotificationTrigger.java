package com.obtarel.lcx.sdk;

/**
 * Fires at the time of day, delay days after the request was added (0: at the next such time).
 */
public class LCXDayNotificationTrigger extends LCXNotificationTrigger {
    private int delay;

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
