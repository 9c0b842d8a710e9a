/*
 * Holder for one currency's code with its paid and free amounts, filled through setters; any field
 * never set stays null.
 */
package com.obtarel.lcx.sdk;

import java.math.BigDecimal;

/**
 * 钱包余额 in one currency, paid and free.
 */
public class WalletBalance {
    private String currencyCode;
    private BigDecimal paidAmount;
    private BigDecimal freeAmount;

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }
}
