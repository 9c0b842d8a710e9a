package com.obtarel.lcx.sdk.common.domain.model.purchase;

import java.math.BigDecimal;

/**
 * A product as the store plug-in knows it. Its JSON (field names as keys) is what the store
 * plug-in receives for a purchase.
 */
public class StoreProduct {

    public StoreProduct(String productId, String title, BigDecimal price, String priceCode,
                        String displayPrice, String description, String productDetail) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.priceCode = priceCode;
        this.displayPrice = displayPrice;
        this.description = description;
        this.productDetail = productDetail;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayPrice() {
        return displayPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * @return Currency code of the price.
     */
    public String getPriceCode() {
        return priceCode;
    }

    /**
     * @return The store's own product data, handed back to the plug-in at purchase.
     */
    public String getProductDetail() {
        return productDetail;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    protected final String productId;
    protected String title;
    protected BigDecimal price;
    protected String priceCode;
    protected String displayPrice;
    protected String description;
    protected String productDetail;
}
