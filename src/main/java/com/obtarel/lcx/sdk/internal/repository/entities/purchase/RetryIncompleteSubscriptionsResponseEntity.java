package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Reply of POST /subs/retry-incomplete-subscribes: the subscriptions the server accepted and those
 * it refused.
 */
public class RetryIncompleteSubscriptionsResponseEntity extends RecoverSubscriptionsResponseEntity {

    public List<SubscribeFailedEntity> getError() {
        return error;
    }

    private List<SubscribeFailedEntity> error;
}
