/*
 * Handles the server's answer to a receipt check and ends the purchase through PurchaseFlow. An
 * error is logged as a failed purchase and reported to the caller, after an error dialog when the
 * receipt is invalid. A success whose status is PURCHASE_NEED_TO_VERIFY starts a further
 * verifyPurchase round before the purchase is finished. Any other success, null data included,
 * finishes the purchase at once.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXErrorCode;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.common.domain.model.purchase.StorePurchaseResult;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.PurchaseVerifyResponseEntity;

public class ReceiptVerifyCallback implements FunctionalCallback2<PurchaseVerifyResponseEntity, LCXError> {
    public final PurchaseContext purchaseTask;
    public final StorePurchaseResult purchaseResult;

    public ReceiptVerifyCallback(PurchaseContext purchaseTask, StorePurchaseResult purchaseResult) {
        this.purchaseTask = purchaseTask;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onComplete(PurchaseVerifyResponseEntity data, LCXError error) {
        if (error != null) {
            ErrorLogger.logError("Failed to validate receipts from server: ", error);
            purchaseTask.purchaseFlow.eventLogger.logPurchaseResult(purchaseTask.purchaseInfo, false, purchaseTask.product.getId(), error);
            LCXError finalError = error;
            // For an invalid receipt the failure is reported from the dialog's button handler, so
            // the caller hears back only after the user presses it; other errors are reported
            // immediately.
            if (error.getErrorCode() == LCXErrorCode.PURCHASE_RECEIPT_INVALID.getErrorCode()) {
                purchaseTask.purchaseFlow.showErrorDialog(purchaseTask.activity,
                        view -> PurchaseFlow.notifyFailure(purchaseTask.purchaseFlow, finalError, purchaseTask.callback));
            } else {
                PurchaseFlow.notifyFailure(purchaseTask.purchaseFlow, finalError, purchaseTask.callback);
            }
        } else {
            if (data != null && "PURCHASE_NEED_TO_VERIFY".equals(data.getStatus())) {
                // The callback receives a processing count and an error, and the count goes into
                // the success or failure verify event along with the product id.
                purchaseTask.purchaseFlow.verifyPurchase(purchaseTask.product.getId(), 1, 1000, new FunctionalCallback2() {
                    @Override
                    public void onComplete(Object count, Object err) {
                        int processCount = (int) count;
                        LCXError error = (LCXError) err;
                        if (error == null) {
                            purchaseTask.purchaseFlow.eventLogger.logVerifySucceeded(purchaseTask.product.getId(), processCount, purchaseResult);
                            PurchaseFlow.finishPurchase(purchaseTask.purchaseFlow,
                                    purchaseTask.activity, purchaseTask.purchaseInfo, purchaseTask.product, purchaseResult, purchaseTask.callback);
                        } else {
                            ErrorLogger.logError("Failed to validate receipts from server: ", error);
                            purchaseTask.purchaseFlow.eventLogger.logVerifyFailed(purchaseTask.product.getId(), processCount, error);
                            purchaseTask.purchaseFlow.eventLogger.logPurchaseResult(purchaseTask.purchaseInfo, false, purchaseTask.product.getId(), error);
                            PurchaseFlow.notifyFailure(purchaseTask.purchaseFlow, error, purchaseTask.callback);
                        }
                    }
                });
            } else {
                // Null data also lands here and is treated as a finished purchase.
                PurchaseFlow.finishPurchase(purchaseTask.purchaseFlow,
                        purchaseTask.activity, purchaseTask.purchaseInfo, purchaseTask.product, purchaseResult, purchaseTask.callback);
            }
        }
    }

}
