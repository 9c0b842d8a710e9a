/*
 * Carries the outcome of one purchase request as two lists: the transactions the server accepted
 * and those it refused. Each entry is an immutable value built once through its constructor. A
 * failed entry adds a PurchaseState and an LCXError to the store order id, product id and original
 * order id that both kinds share.
 */
package com.obtarel.lcx.sdk;

import java.util.List;

/**
 * 购买结果: the purchases the server accepted and those it refused.
 */
public class PurchaseResult {
    private final List<PurchaseSucceedTransaction> purchaseSucceedTransactions;
    private final List<PurchaseFailedTransaction> purchaseFailedTransactions;

    /**
     * Both lists are stored and returned as given, not copied, so a change made through the
     * caller's reference shows in the getters; null is kept as well.
     */
    public PurchaseResult(List<PurchaseSucceedTransaction> purchaseSucceedTransactions,
                          List<PurchaseFailedTransaction> purchaseFailedTransactions) {
        this.purchaseSucceedTransactions = purchaseSucceedTransactions;
        this.purchaseFailedTransactions = purchaseFailedTransactions;
    }

    public List<PurchaseFailedTransaction> getPurchaseFailedTransactions() {
        return purchaseFailedTransactions;
    }

    public List<PurchaseSucceedTransaction> getPurchaseSucceedTransactions() {
        return purchaseSucceedTransactions;
    }

    /**
     * 购买状态. The store plug-in reports states by these names.
     */
    public enum PurchaseState {
        PURCHASED,
        FAILED
    }

    /**
     * An accepted purchase; its three ids are fixed at construction and none is checked, so any
     * may be null.
     */
    public static class PurchaseSucceedTransaction {
        private final String storeOrderId;
        private final String productId;
        private final String originalOrderId;

        public PurchaseSucceedTransaction(String storeOrderId, String productId, String originalOrderId) {
            this.storeOrderId = storeOrderId;
            this.productId = productId;
            this.originalOrderId = originalOrderId;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public String getStoreOrderId() {
            return storeOrderId;
        }
    }

    /**
     * A refused purchase, identified by the same three ids as an accepted one, plus the state the
     * store reported and the error explaining it.
     */
    public static class PurchaseFailedTransaction {
        private final String storeOrderId;
        private final String productId;
        private final PurchaseState state;
        private final LCXError error;
        private final String originalOrderId;

        public PurchaseFailedTransaction(String storeOrderId, String productId, PurchaseState state, LCXError error,
                                         String originalOrderId) {
            this.storeOrderId = storeOrderId;
            this.productId = productId;
            this.state = state;
            this.error = error;
            this.originalOrderId = originalOrderId;
        }

        public LCXError getError() {
            return error;
        }

        public String getOriginalOrderId() {
            return originalOrderId;
        }

        public String getProductId() {
            return productId;
        }

        public PurchaseState getState() {
            return state;
        }

        public String getStoreOrderId() {
            return storeOrderId;
        }
    }
}
