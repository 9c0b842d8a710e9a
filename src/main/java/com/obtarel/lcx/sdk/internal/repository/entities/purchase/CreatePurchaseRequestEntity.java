/*
 * Filled through setters before it is sent. It has no getters, so its fields are read only when
 * the object is serialized into the body.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * Body of POST /iap/purchase, which creates the server's transaction of a purchase.
 */
public class CreatePurchaseRequestEntity {

    public void setGameServerNotificationUrlFilters(String[] gameServerNotificationUrlFilters) {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public void setPurchasePayload(String purchasePayload) {
        this.purchasePayload = purchasePayload;
    }

    public void setStoreProduct(StoreProductEntity storeProduct) {
        this.storeProduct = storeProduct;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * A setter that is never called leaves its field null.
     */
    private StoreProductEntity storeProduct;
    private PaymentEntity payment;
    private String purchasePayload;
    /**
     * The same filters and zoneId are also sent through RecoverSubscriptionsRequestEntity, whose
     * fields the retry bodies share.
     */
    private String[] gameServerNotificationUrlFilters;
    private String zoneId;
}
