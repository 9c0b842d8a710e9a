/*
 * The fields are final and are set only by the constructor, which stores the lists as passed.
 * Transaction describes one store purchase and serves twice: as an entry of the unfinished list
 * here and as a per-purchase entry of StoreFinishPurchaseResult, where its error fields mark
 * failures.
 */
package com.obtarel.lcx.sdk.common.domain.model.purchase;

import java.util.List;

/**
 * Purchases the store holds that were not finished, with the receipts of all of them as one JSON
 * string.
 */
public class StoreIncompletePurchases {

    public StoreIncompletePurchases(String receiptJsonString, List<Transaction> incompletePurchaseInfoList) {
        this.receiptJsonString = receiptJsonString;
        this.incompletePurchaseInfoList = incompletePurchaseInfoList;
    }

    public List<Transaction> getIncompletePurchaseInfoList() {
        return incompletePurchaseInfoList;
    }

    public String getReceiptJsonString() {
        return receiptJsonString;
    }

    /**
     * Null and empty lists both count as none. For example, a list holding one Transaction gives
     * true, and null gives false.
     */
    public boolean isIncompletePurchaseExist() {
        return incompletePurchaseInfoList != null && !incompletePurchaseInfoList.isEmpty();
    }

    private final String receiptJsonString;
    private final List<Transaction> incompletePurchaseInfoList;

    /**
     * One store purchase with its order ids, product, state and, for finish results, the outcome.
     */
    public static class Transaction {

        /**
         * @param state        a PurchaseResult.PurchaseState name, for example "PURCHASED".
         * @param errorCode    null when this purchase succeeded.
         */
        public Transaction(String userId, String transactionId, String storeOrderId, String originalOrderId,
                           String productId, String state, Integer errorCode, String errorMessage) {
            this.userId = userId;
            this.transactionId = transactionId;
            this.storeOrderId = storeOrderId;
            this.originalOrderId = originalOrderId;
            this.productId = productId;
            this.state = state;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        /**
         * Boxed Integer, so callers must check for null before unboxing it to an int.
         */
        public Integer getErrorCode() {
            return errorCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * A state name as a string, so compare it with equals.
         */
        public String getState() {
            return state;
        }

        public String getStoreOrderId() {
            return storeOrderId;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getUserId() {
            return userId;
        }

        private final String userId;
        private final String transactionId;
        private final String storeOrderId;
        private final String originalOrderId;
        private final String productId;
        private final String state;
        private final Integer errorCode;
        private final String errorMessage;
    }
}
