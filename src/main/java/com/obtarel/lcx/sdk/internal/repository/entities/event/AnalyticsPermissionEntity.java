package com.obtarel.lcx.sdk.internal.repository.entities.event;

/**
 * Whether the user opted out of personal analytics; read from and sent to /analytics/permission.
 */
public class AnalyticsPermissionEntity {

    public AnalyticsPermissionEntity(boolean personalAnalyticsOptedOut) {
        this.personalAnalyticsOptedOut = personalAnalyticsOptedOut;
    }

    public boolean isPersonalAnalyticsOptedOut() {
        return personalAnalyticsOptedOut;
    }

    private final boolean personalAnalyticsOptedOut;
}
