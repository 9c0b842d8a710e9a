package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * The price a purchase is made at.
 */
public class PaymentEntity {

    public PaymentEntity(String currencyCode, double price) {
        this.currencyCode = currencyCode;
        this.price = price;
    }

    private final String currencyCode;
    private final double price;
}
