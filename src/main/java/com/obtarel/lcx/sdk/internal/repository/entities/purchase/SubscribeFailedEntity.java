package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * A subscription the server refused, and why.
 */
public class SubscribeFailedEntity {

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public String getReason() {
        return reason;
    }

    private String originalOrderId;
    private String reason;
}
