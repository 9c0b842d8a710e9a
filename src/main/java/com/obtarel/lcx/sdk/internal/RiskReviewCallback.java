/*
 * Continues a purchase once the risk-review request completes. A parsed purchase goes on to
 * PurchaseFlow.doBilling with the same activity, product, requestId and callback. An error or an
 * unusable response instead releases the product from purchaseTracker and reports through
 * handleError.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.risk.RiskReviewPurchaseDataEntity;
import com.google.gson.JsonElement;

public class RiskReviewCallback implements FunctionalCallback2 {

    public final PurchaseFlow purchaseFlow;
    public final Activity activity;
    public final Product product;
    public final String requestId;
    public final FunctionalCallback callback;

    public RiskReviewCallback(PurchaseFlow purchaseFlow, Activity activity, Product product, String requestId, FunctionalCallback callback) {
        this.purchaseFlow = purchaseFlow;
        this.activity = activity;
        this.product = product;
        this.requestId = requestId;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object error, Object data) {
        if (error != null) {
            // On both failure paths the product is released before handleError runs, while the
            // success path keeps it held and hands it to doBilling.
            purchaseFlow.purchaseTracker.release(product);
            purchaseFlow.handleError((LCXError) error, callback);
        } else {
            // data must be a Gson JsonElement here. A null response and a response without a
            // purchase both become the "parse error" error.
            RiskReviewPurchaseDataEntity response = JsonUtil.toObject((JsonElement) data, RiskReviewPurchaseDataEntity.class);
            if (response != null && response.getPurchase() != null) {
                purchaseFlow.doBilling(activity, response.getPurchase(), product, requestId, callback);
            } else {
                purchaseFlow.purchaseTracker.release(product);
                purchaseFlow.handleError(ErrorFactory.createError("parse error"), callback);

            }
        }
    }
}
