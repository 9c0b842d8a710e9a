package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.math.BigDecimal;

/**
 * An entry of GET /iap/purchase-summary: how often a product was bought and for how much.
 */
public class ServerPurchaseSummaryEntity {

    public BigDecimal getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public StoreProductEntity getStoreProduct() {
        return storeProduct;
    }

    private StoreProductEntity storeProduct;
    private int count;
    private BigDecimal amount;
    private String currencyCode;
}
