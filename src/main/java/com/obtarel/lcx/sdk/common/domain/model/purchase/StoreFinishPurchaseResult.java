package com.obtarel.lcx.sdk.common.domain.model.purchase;

import java.util.List;

/**
 * What the store plug-in reports after finishing (consuming) purchases: one entry a purchase, with
 * an error code when that one failed.
 */
public class StoreFinishPurchaseResult {

    public StoreFinishPurchaseResult(List<StoreIncompletePurchases.Transaction> productResultList) {
        this.productResultList = productResultList;
    }

    public List<StoreIncompletePurchases.Transaction> getProductResultList() {
        return productResultList;
    }

    private final List<StoreIncompletePurchases.Transaction> productResultList;
}
