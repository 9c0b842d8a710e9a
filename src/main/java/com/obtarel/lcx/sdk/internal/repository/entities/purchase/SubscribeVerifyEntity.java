package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * Reply of POST /subs/subscribe. Only its arrival counts; the records of GET /subs/{id}/record are
 * SubscriptionRecordEntity.
 */
public class SubscribeVerifyEntity {

    public static class SubscriptionRecordEntity {

        /**
         * @return End of the subscription.
         */
        public long getEndDate() {
            return endDate;
        }

        public StoreProductEntity getStoreProduct() {
            return storeProduct;
        }

        public boolean isFreeTrial() {
            return freeTrial;
        }

        public boolean isRevoked() {
            return revoked;
        }

        private StoreProductEntity storeProduct;
        private long endDate;
        private boolean revoked;
        private boolean freeTrial;
    }
}
