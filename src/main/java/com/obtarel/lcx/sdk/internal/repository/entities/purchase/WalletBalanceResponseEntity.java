/*
 * Lists the wallet's balance per currency code, each split into a paid and a free amount.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Reply of GET /currency-exchange/wallet/user-balance: the wallet's amounts by currency, as
 * decimal strings.
 */
public class WalletBalanceResponseEntity {

    public List<WalletBalanceEntity> getBalances() {
        return balances;
    }

    private List<WalletBalanceEntity> balances;

    public static class WalletBalanceEntity {

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getFreeAmount() {
            return freeAmount;
        }

        public String getPaidAmount() {
            return paidAmount;
        }

        /**
         * The amounts stay strings, so they must be parsed, for example with new
         * BigDecimal("1.50"), before any arithmetic; ServerProductEntity instead types its amounts
         * as BigDecimal.
         */
        private String currencyCode;
        private String paidAmount;
        private String freeAmount;
    }
}
