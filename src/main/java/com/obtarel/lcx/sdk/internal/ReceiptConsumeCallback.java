/*
 * Finishes the purchase flow after the store reports the result of consuming receipts. On failure
 * it converts and logs the error, records the consume failure and notifies the caller through
 * PurchaseFlow. On success it records the consume success and hands over to
 * PurchaseFlow.completePurchase with the server purchase id.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.Product;
import com.obtarel.lcx.sdk.common.LCXCommonError;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StoreFinishPurchaseResult;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.CreatePurchaseResponseEntity;

import java.util.List;

public class ReceiptConsumeCallback implements FunctionalCallback2<LCXCommonError, StoreFinishPurchaseResult> {

    public final PurchaseFlow flow;
    public final Activity activity;
    public final Product product;
    public final CreatePurchaseResponseEntity purchaseResponse;
    public final List mReceiptInfos;
    public final FunctionalCallback callback;

    /**
     * Holds the purchase context so the result is reported against the same product, purchase
     * record and receipts; purchaseResponse must be non-null, since both branches read its id.
     */
    public ReceiptConsumeCallback(PurchaseFlow flow, Product product, CreatePurchaseResponseEntity purchaseResponse, List receiptInfos, FunctionalCallback callback, Activity activity) {
        this.flow = flow;
        this.product = product;
        this.purchaseResponse = purchaseResponse;
        this.mReceiptInfos = receiptInfos;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(LCXCommonError error, StoreFinishPurchaseResult storeResult) {
        if (error != null) {
            LCXError sdkError = ErrorConverter.toLcxError(error);
            ErrorLogger.log("Failed to consume receipts: ", sdkError);
            // Failure is recorded with the receipt list, and success with the store result
            // instead; both records use the purchase id from the create-purchase response.
            flow.purchaseLogger.logConsumeFailure(product, false, purchaseResponse.getId(), mReceiptInfos, sdkError, false);
            PurchaseFlow.notifyFailure(flow, sdkError, callback);
        } else {
            LCXLog.i("Receipts successfully consumed.");
            flow.purchaseLogger.logConsumeSuccess(product, false, purchaseResponse.getId(), storeResult, false);
            PurchaseFlow.completePurchase(flow, activity, purchaseResponse.getId(), product, callback);
        }
    }

}
