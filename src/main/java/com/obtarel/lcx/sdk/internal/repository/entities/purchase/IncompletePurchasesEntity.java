/*
 * Pairs the store's receipts, kept as one JSON string, with the failed transactions; both are
 * fixed when the object is built.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import com.obtarel.lcx.sdk.PurchaseTransaction;

import java.util.List;

/**
 * The store's unfinished purchases, with all their receipts as one JSON string.
 */
public class IncompletePurchasesEntity {

    public IncompletePurchasesEntity(String receiptJsonListString, List<PurchaseTransaction> purchaseFailedTransactions) {
        this.receiptJsonListString = receiptJsonListString;
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }

    public List<PurchaseTransaction> getPurchaseFailedTransactions() {
        return purchaseFailedTransactions;
    }

    public String getReceiptJsonListString() {
        return receiptJsonListString;
    }

    /**
     * True only for a non-null, non-empty list, so a null list counts as none and callers need no
     * null check. The receipt string plays no part.
     */
    public boolean isIncompletePurchaseExist() {
        return purchaseFailedTransactions != null && !purchaseFailedTransactions.isEmpty();
    }

    private final String receiptJsonListString;
    private final List<PurchaseTransaction> purchaseFailedTransactions;
}
