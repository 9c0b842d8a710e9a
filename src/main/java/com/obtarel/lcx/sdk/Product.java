/*
 * The constructor hands the fields a product shares with the store to StoreProduct and keeps the
 * server-only ones final. The setters are the only mutable part: each one overwrites an inherited
 * field, so store values can replace the server's after the object exists.
 */
package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreProduct;

import java.math.BigDecimal;

/**
 * 商品: a product of the server's list, with the store's title, price and detail merged in.
 */
public class Product extends StoreProduct {
    /**
     * Kept apart from price, so setPrice never changes it.
     */
    private final BigDecimal tierPrice;
    private final ExchangedInfo exchangedInfo;
    private final String productPayload;
    private final SubscriptionPeriod period;
    private final String groupId;
    private final int priority;

    /**
     * The argument order differs from the super call: tierPrice and exchangedInfo come between
     * priceCode and displayPrice, and productPayload between description and productDetail. Only
     * seven of the arguments go to StoreProduct.
     */
    public Product(String productId, String title, BigDecimal price, String priceCode, BigDecimal tierPrice,
                   String displayPrice, ExchangedInfo exchangedInfo, String description, String productPayload,
                   String productDetail, SubscriptionPeriod period, String groupId, int priority) {
        super(productId, title, price, priceCode, displayPrice, description, productDetail);
        this.tierPrice = tierPrice;
        this.exchangedInfo = exchangedInfo;
        this.productPayload = productPayload;
        this.period = period;
        this.groupId = groupId;
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setPriceCode(String priceCode) {
        this.priceCode = priceCode;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 兑换信息: the in-game currency a purchase gives, paid and free.
     */
    public static class ExchangedInfo {
        private final String inGameCurrencyName;
        /**
         * The paid and free amounts are kept separate.
         */
        private final BigDecimal paidAmount;
        private final BigDecimal freeAmount;

        public ExchangedInfo(String inGameCurrencyName, BigDecimal paidAmount, BigDecimal freeAmount) {
            this.inGameCurrencyName = inGameCurrencyName;
            this.paidAmount = paidAmount;
            this.freeAmount = freeAmount;
        }
    }

    /**
     * 订阅周期, as the server names it.
     */
    public enum SubscriptionPeriod {
        WEEKLY,
        MONTHLY,
        YEARLY
    }
}
