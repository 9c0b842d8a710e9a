/*
 * Adds two lists to the shared fields: the store order ids and the IncompletePurchaseEntity items.
 * Each stays null unless its setter is called.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Body of POST /iap/purchase/retry-incomplete-purchases.
 */
public class RetryIncompletePurchasesRequestEntity extends RecoverSubscriptionsRequestEntity {

    public void setPurchases(List<IncompletePurchaseEntity> purchases) {
        this.purchases = purchases;
    }

    public void setStoreOrderIds(List<String> storeOrderIds) {
        this.storeOrderIds = storeOrderIds;
    }

    private List<String> storeOrderIds;
    private List<IncompletePurchaseEntity> purchases;
}
