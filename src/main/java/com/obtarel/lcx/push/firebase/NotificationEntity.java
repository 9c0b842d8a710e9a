package com.obtarel.lcx.push.firebase;

/**
 * A push message that arrived while the app was in the background, stored under the id of the
 * status-bar notification that showed it.
 */
public class NotificationEntity {
    private int notificationId;
    private String message;
    private String extras;

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
