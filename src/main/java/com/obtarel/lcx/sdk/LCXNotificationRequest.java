package com.obtarel.lcx.sdk;

/**
 * 本地通知请求: an id (a new request with the same id replaces the old one), the content and
 * when to show it.
 */
public class LCXNotificationRequest {
    private String id;
    private LCXNotificationContent content;
    private LCXNotificationTrigger trigger;

    public LCXNotificationContent getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public LCXNotificationTrigger getTrigger() {
        return trigger;
    }

    public void setContent(LCXNotificationContent content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTrigger(LCXNotificationTrigger trigger) {
        this.trigger = trigger;
    }
}
