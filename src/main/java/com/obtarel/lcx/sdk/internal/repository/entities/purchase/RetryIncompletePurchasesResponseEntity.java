package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Reply of POST /iap/purchase/retry-incomplete-purchases: the purchases the server accepted and
 * those it refused, with the reason.
 */
public class RetryIncompletePurchasesResponseEntity {

    public List<PurchaseFailedEntity> getError() {
        return error;
    }

    public List<PurchaseVerifiedEntity> getSuccess() {
        return success;
    }

    private List<PurchaseVerifiedEntity> success;
    private List<PurchaseFailedEntity> error;

    public static class PurchaseVerifiedEntity {
        public String storeOrderId;
    }

    public static class PurchaseFailedEntity {
        public String storeOrderId;
        public String reason;
    }
}
