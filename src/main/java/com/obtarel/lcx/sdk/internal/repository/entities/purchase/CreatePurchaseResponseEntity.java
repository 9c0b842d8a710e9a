package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * Reply of POST /iap/purchase: the transaction id, whether the store purchase is skipped, and the
 * data the store needs for the purchase.
 */
public class CreatePurchaseResponseEntity {

    public String getId() {
        return id;
    }

    public String getPurchaseInfo() {
        return purchaseInfo;
    }

    public boolean isSkipStoreSdkPurchase() {
        return skipStoreSdkPurchase;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String id;
    private boolean skipStoreSdkPurchase;
    private String purchaseInfo;
}
