package com.obtarel.lcx.sdk.internal.repository.entities.risk;

import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

/**
 * The data of a purchase's risk review: the transaction the purchase goes on with.
 */
public class RiskReviewPurchaseDataEntity {

    public CreatePurchaseResponseEntity getPurchase() {
        return purchase;
    }

    private CreatePurchaseResponseEntity purchase;
}
