package com.obtarel.lcx.sdk;

import java.math.BigDecimal;

/**
 * 购买汇总: how many of a product the user bought in a period, and for how much.
 */
public class PurchaseSummary {
    private final String store;
    private final String productId;
    private final int count;
    private final BigDecimal amount;
    private final String currencyCode;

    public PurchaseSummary(String store, String productId, int count, BigDecimal amount, String currencyCode) {
        this.store = store;
        this.productId = productId;
        this.count = count;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }
}
