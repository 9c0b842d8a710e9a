package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.math.BigDecimal;

/**
 * A product of GET /iap/product: the store product, its title, tier price and currency, the game's
 * payload, and the in-game currency it gives.
 */
public class ServerProductEntity {

    public String getCurrencyCode() {
        return currencyCode;
    }

    public ExchangedEntity getExchanged() {
        return exchanged;
    }

    public String getProductPayload() {
        return productPayload;
    }

    public StoreProductEntity getStoreProduct() {
        return storeProduct;
    }

    public BigDecimal getTierPrice() {
        return tierPrice;
    }

    public String getTitle() {
        return title;
    }

    private StoreProductEntity storeProduct;
    private String title;
    private BigDecimal tierPrice;
    private String productPayload;
    private String currencyCode;
    private ExchangedEntity exchanged;

    /**
     * An amount of in-game currency, paid and free.
     */
    public static class ExchangedEntity {

        public AmountDetailEntity getAmountDetail() {
            return amountDetail;
        }

        public String getInGameCurrencyName() {
            return inGameCurrencyName;
        }

        private String inGameCurrencyName;
        private AmountDetailEntity amountDetail;
    }

    public static class AmountDetailEntity {

        public BigDecimal getFreeAmount() {
            return freeAmount;
        }

        public BigDecimal getPaidAmount() {
            return paidAmount;
        }

        private BigDecimal paidAmount;
        private BigDecimal freeAmount;
    }
}
