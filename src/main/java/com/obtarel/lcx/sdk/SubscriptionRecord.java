/*
 * Immutable record of one subscription: store, product id, expiry time and whether it is canceled
 * or a free trial, all fixed by the constructor.
 */
package com.obtarel.lcx.sdk;

/**
 * 订阅记录
 */
public class SubscriptionRecord {
    private final String store;
    private final String productId;
    /**
     * End of the subscription, as the server gives it.
     */
    private final long expiryTime;
    private final boolean canceled;
    private final boolean freeTrial;

    public SubscriptionRecord(String store, String productId, long expiryTime, boolean canceled, boolean freeTrial) {
        this.store = store;
        this.productId = productId;
        this.expiryTime = expiryTime;
        this.canceled = canceled;
        this.freeTrial = freeTrial;
    }
}
