/*
 * Turns the server's recover-subscriptions response into a list of store and product id pairs and
 * hands it to the callback of the task's owner. An error is logged and forwarded with null data.
 * Otherwise the list, which may be empty, is passed with a null error.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.LCXError;
import com.obtarel.lcx.sdk.SubscriptionStoreProduct;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.domain.callback.FunctionalCallback2;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.RecoverSubscriptionsResponseEntity;
import com.obtarel.lcx.sdk.internal.repository.entities.purchase.SubscribeVerifiedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the server result on to the task owner's callback. err is an LCXError or null, and data
 * is the response entity.
 */
public class RecoverSubscriptionsCallback implements FunctionalCallback2 {

    public final RecoverSubscriptionsTask task;

    public RecoverSubscriptionsCallback(RecoverSubscriptionsTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(Object err, Object data) {

        // The caller must pass an LCXError or null and a response entity or null, otherwise these
        // casts throw. The error is checked first, so data is ignored on failure.
        LCXError error = (LCXError) err;

        RecoverSubscriptionsResponseEntity result = (RecoverSubscriptionsResponseEntity) data;

        if (error != null) {
            ErrorLogger.log("Failed to recover subscriptions: ", error);

            task.owner.callback.onComplete(error, null);
            return;
        }


        List<SubscriptionStoreProduct> subscriptionStoreProducts = new ArrayList<>();

        // A null response or a null success list gives an empty list rather than an error. Each
        // entry keeps the store and id of its subscription product.
        if (result != null && result.getSuccess() != null) {

            for (SubscribeVerifiedEntity entity : result.getSuccess()) {

                String store = entity.getSubscriptionStoreProduct().getStore();
                String id = entity.getSubscriptionStoreProduct().getId();

                subscriptionStoreProducts.add(new SubscriptionStoreProduct(store, id));

            }
        }

        LCXLog.i(LogMessageBuilder.of("Subscriptions recovered successfully, size: ").append(subscriptionStoreProducts.size()).toString());

        task.owner.callback.onComplete(null, subscriptionStoreProducts);


    }
}
