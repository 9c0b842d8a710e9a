/*
 * Handles the result of fetching incomplete subscription purchases. On error it logs, reports the
 * error through the purchase flow's incompleteReporter and passes the error to the caller's
 * callback. On success it reports the entity, then either completes at once with an empty
 * PurchaseResult when nothing is pending or hands the activity, entity and callback to
 * PurchaseFlow.retryIncompleteSubscriptions.
 */
package com.obtarel.lcx.sdk.internal;

import android.app.Activity;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.PurchaseResult;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.utils.JsonUtil;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.IncompletePurchasesEntity;

import java.util.ArrayList;

/**
 * Incomplete Subscriptions Callback
 */
public class IncompleteSubscriptionsCallback implements FunctionalCallback2 {

    public final Activity activity;
    public final LCXSDK.RetryIncompleteSubscriptionsResultCallback callback;
    public final PurchaseFlow purchaseManager;

    public IncompleteSubscriptionsCallback(PurchaseFlow purchaseManager, LCXSDK.RetryIncompleteSubscriptionsResultCallback callback,
                                           Activity activity) {
        this.purchaseManager = purchaseManager;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onComplete(Object err, Object data) {
        // The untyped FunctionalCallback2 arguments are cast here, so a non-null err must be an
        // LCXError and data an IncompletePurchasesEntity, or a ClassCastException is thrown.
        LCXError error = (LCXError) err;
        IncompletePurchasesEntity purchasesEntity = (IncompletePurchasesEntity) data;
        if (null != error) {
            ErrorLogger.logError("Failed to fetch incomplete subscriptions: ", error);
            this.purchaseManager.incompleteReporter.reportError(error, true);
            // Data is null on failure, so the caller sees only the error.
            this.callback.onComplete(error, null);
        } else {
            LCXLog.i("Fetching incomplete transactions from store success.");
            LCXLog.d("Incomplete subscriptions: " + JsonUtil.toJSONString(purchasesEntity));
            this.purchaseManager.incompleteReporter.reportResult(purchasesEntity, true);

            // The entity is dereferenced without a null check, so a success call must carry a
            // non-null entity.
            if (!purchasesEntity.isIncompletePurchaseExist()) {
                LCXLog.i("The incomplete subscription receipts don't exist.");
                //no data need to retry
                this.callback.onComplete(null, new PurchaseResult(new ArrayList<>(), new ArrayList<>()));
                // Returning here means the callback fires once with two empty lists and no retry
                // is started.
                return;
            }

            //retry
            this.purchaseManager.retryIncompleteSubscriptions(this.activity, purchasesEntity,
                    this.callback);
        }
    }
}
