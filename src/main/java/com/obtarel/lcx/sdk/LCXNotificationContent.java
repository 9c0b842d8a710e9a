package com.obtarel.lcx.sdk;

/**
 * 本地通知内容
 */
public class LCXNotificationContent {
    private String title;
    private String body;
    private String iconName;

    public String getBody() {
        return body;
    }

    /**
     * @return Name of the drawable shown as the icon, or null for the app's icon.
     */
    public String getIconName() {
        return iconName;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
