/*
 * Mutable record of one store purchase: user, transaction, store order, product, purchase state
 * and original order id. The constructor takes these in a different order than the fields are
 * declared, so callers must follow the parameter list exactly. Every field can be replaced later
 * through its setter.
 */
package com.obtarel.lcx.sdk;

public class PurchaseTransaction {
    private String originalOrderId;

    private String productId;
    /**
     * The only field that is not a String; its values come from PurchaseResult.PurchaseState.
     */
    private PurchaseResult.PurchaseState state;
    private String storeOrderId;
    private String transactionId;
    private String userId;

    /**
     * No argument is checked, so nulls are stored exactly as given.
     */
    public PurchaseTransaction(String user, String transaction, String storeOrder, String product, PurchaseResult.PurchaseState state, String origOrderId) {
        userId = user;
        transactionId = transaction;
        storeOrderId = storeOrder;
        productId = product;
        this.state = state;
        originalOrderId = origOrderId;
    }

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(String originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public PurchaseResult.PurchaseState getState() {
        return state;
    }

    public void setState(PurchaseResult.PurchaseState state) {
        this.state = state;
    }

    public String getStoreOrderId() {
        return storeOrderId;
    }

    public void setStoreOrderId(String storeOrderId) {
        this.storeOrderId = storeOrderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
