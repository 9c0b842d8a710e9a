/*
 * Ties a store order id to the user and the server transaction. It is immutable and has no
 * getters, so its fields are read only when serialized.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * One unfinished purchase, in a retry request.
 */
public class IncompletePurchaseEntity {

    public IncompletePurchaseEntity(String userId, String transactionId, String storeOrderId) {
        this.userId = userId;
        this.transactionId = transactionId;
        this.storeOrderId = storeOrderId;
    }

    private final String userId;
    private final String transactionId;
    private final String storeOrderId;
}
