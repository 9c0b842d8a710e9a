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
 * Passes the server result on to the task owner's callback. arg0 is an LCXError or null, and arg1
 * is the response entity.
 */
public class RecoverSubscriptionsCallback implements FunctionalCallback2 {

    public final RecoverSubscriptionsTask callback;

    public RecoverSubscriptionsCallback(RecoverSubscriptionsTask callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Object arg0, Object arg1) {

        LCXError error = (LCXError) arg0;

        RecoverSubscriptionsResponseEntity result = (RecoverSubscriptionsResponseEntity) arg1;

        // On error the owner receives the error and a null list, and nothing else happens.
        if (error != null) {
            ErrorLogger.log("Failed to recover subscriptions: ", error);

            callback.owner.callback.onComplete(error, null);
            return;
        }


        List<SubscriptionStoreProduct> subscriptionStoreProducts = new ArrayList<>();

        // A null response or null success list gives an empty list with no error.
        if (result != null && result.getSuccess() != null) {

            for (SubscribeVerifiedEntity entity : result.getSuccess()) {

                // Each entity must carry a subscription store product.
                String store = entity.getSubscriptionStoreProduct().getStore();
                String id = entity.getSubscriptionStoreProduct().getId();

                subscriptionStoreProducts.add(new SubscriptionStoreProduct(store, id));

            }
        }

        LCXLog.i(LogMessageBuilder.of("Subscriptions recovered successfully, size: ").append(subscriptionStoreProducts.size()).toString());

        callback.owner.callback.onComplete(null, subscriptionStoreProducts);


    }
}
