package com.obtarel.lcx.sdk;

import java.math.BigDecimal;
import java.util.List;

/**
 * 用户余额: the user's in-game currency, paid and free.
 */
public class UserBalance {
    private String inGameCurrencyName;
    private BigDecimal paidAmount;
    private BigDecimal freeAmount;
    /**
     * The paid amount by currency, when the server breaks it down.
     */
    private List<WalletBalance> paidAmountByCurrencyList;

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public void setInGameCurrencyName(String inGameCurrencyName) {
        this.inGameCurrencyName = inGameCurrencyName;
    }

    public void setPaidAmount(BigDecimal paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setPaidAmountByCurrencyList(List<WalletBalance> paidAmountByCurrencyList) {
        this.paidAmountByCurrencyList = paidAmountByCurrencyList;
    }
}
