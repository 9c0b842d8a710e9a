/*
 * Adds a receipt and a subscription flag to the store transaction model; both are set once in the
 * constructor and only read afterwards.
 */
package com.obtarel.lcx.sdk.common.domain.model.purchase;

/**
 * One purchase the store plug-in made: a PURCHASED transaction with its receipt.
 */
public class StorePurchaseResult extends StoreIncompletePurchases.Transaction {

    public StorePurchaseResult(String userId, String transactionId, String storeOrderId, String originalOrderId,
                               String productId, String receipt, boolean subscription) {
        // The status is always "PURCHASED", and the superclass's last two arguments are null for
        // every result.
        super(userId, transactionId, storeOrderId, originalOrderId, productId, "PURCHASED", null, null);
        this.receipt = receipt;
        this.subscription = subscription;
    }

    public String getReceipt() {
        return receipt;
    }

    public boolean isSubscription() {
        return subscription;
    }

    private final String receipt;
    private final boolean subscription;
}
