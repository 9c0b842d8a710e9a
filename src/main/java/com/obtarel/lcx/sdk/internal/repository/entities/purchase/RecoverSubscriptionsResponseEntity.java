package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Reply of POST /subs/recover: the subscriptions the server accepted.
 */
public class RecoverSubscriptionsResponseEntity {

    public List<SubscribeVerifiedEntity> getSuccess() {
        return success;
    }

    private List<SubscribeVerifiedEntity> success;
}
