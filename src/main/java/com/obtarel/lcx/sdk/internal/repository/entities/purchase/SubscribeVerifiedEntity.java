/*
 * Names an accepted subscription by its original order id and its store product; both fields come
 * only from the parsed reply.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * A subscription the server accepted.
 */
public class SubscribeVerifiedEntity {

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public StoreProductEntity getSubscriptionStoreProduct() {
        return subscriptionStoreProduct;
    }

    private String originalOrderId;
    private StoreProductEntity subscriptionStoreProduct;
}
