/*
 * Mutable pair naming a subscription's store and product id; the constructor sets both and the
 * setters may replace either, with no check for null or empty values.
 */
package com.obtarel.lcx.sdk;

/**
 * A subscription's store and product.
 */
public class SubscriptionStoreProduct {
    private String store;
    private String productId;

    public SubscriptionStoreProduct(String store, String productId) {
        this.store = store;
        this.productId = productId;
    }
    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
