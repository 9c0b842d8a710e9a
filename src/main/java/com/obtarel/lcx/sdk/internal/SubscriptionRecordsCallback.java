/*
 * Converts subscription record entities returned by a server fetch into SubscriptionRecord objects
 * and hands them to the caller's callback, or logs the error and passes it through.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.LCXSDK;
import com.obtarel.lcx.sdk.SubscriptionRecord;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifyEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscription Records Callback Listener
 */
public class SubscriptionRecordsCallback implements FunctionalCallback2 {

    public final LCXSDK.GetSubscriptionRecordCallback callback;

    public SubscriptionRecordsCallback(PurchaseFlow manager, LCXSDK.GetSubscriptionRecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Object err, Object data) {
        LCXError error = (LCXError) err;
        List<SubscribeVerifyEntity.SubscriptionRecordEntity> records = (List<SubscribeVerifyEntity.SubscriptionRecordEntity>) data;
        // With no caller callback nothing happens, not even the error log.
        if (null != this.callback) {
            if (null != error) {
                ErrorLogger.logError("Failed to fetch subscription records: ", error);
                this.callback.onComplete(error, null);
                return;
            }

            //build the subscription records.
            List<SubscriptionRecord> lcxSubscriptionRecords = new ArrayList<>();
            // The list is iterated without a null check, so a success result must carry a non-null
            // list; an empty list yields an empty result.
            for (SubscribeVerifyEntity.SubscriptionRecordEntity record : records) {
                // Store and product id default to empty strings when an entity has no store
                // product, so each entity still maps to one SubscriptionRecord.
                String store = "";
                if (record.getStoreProduct() != null) {
                    store = record.getStoreProduct().getStore();
                }
                String productId = "";
                if (record.getStoreProduct() != null) {
                    productId = record.getStoreProduct().getId();
                }
                // End date and the revoked and free-trial flags are copied from the entity as
                // given.
                lcxSubscriptionRecords.add(new SubscriptionRecord(store, productId, record.getEndDate(),
                        record.isRevoked(), record.isFreeTrial()));
            }

            // For example, three entities log "Subscription records fetched, size: 3".
            LCXLog.i(StringBuilderUtil.newBuilder("Subscription records fetched, size: ")
                    .append(lcxSubscriptionRecords.size()).toString());
            this.callback.onComplete(null, lcxSubscriptionRecords);
        }
    }
}
