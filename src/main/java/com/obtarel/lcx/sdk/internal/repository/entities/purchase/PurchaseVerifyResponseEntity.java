package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * Reply of a purchase verification: PURCHASE_SUCCESS, PURCHASE_NEED_TO_VERIFY or
 * PURCHASE_IS_PROCESSING.
 */
public class PurchaseVerifyResponseEntity {

    public String getStatus() {
        return status;
    }

    private String status;
}
