/*
 * Ties a subscription's original order id to the user and the server transaction. It is immutable
 * and has no getters, so its fields are read only when serialized.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * One unfinished subscription, in a retry request.
 */
public class IncompleteSubscriptionEntity {

    public IncompleteSubscriptionEntity(String userId, String transactionId, String originalOrderId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.originalOrderId = originalOrderId;
    }

    private final String userId;
    private final String transactionId;
    private final String originalOrderId;
}
