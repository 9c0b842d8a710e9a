/*
 * Adds two lists to the fields of RecoverSubscriptionsRequestEntity: the original order ids and
 * the IncompleteSubscriptionEntity items. Each stays null until its setter is called.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

import java.util.List;

/**
 * Body of POST /subs/retry-incomplete-subscribes.
 */
public class RetryIncompleteSubscriptionsRequestEntity extends RecoverSubscriptionsRequestEntity {

    public void setOriginalOrderIds(List<String> originalOrderIds) {
        this.originalOrderIds = originalOrderIds;
    }

    public void setSubscriptions(List<IncompleteSubscriptionEntity> subscriptions) {
        this.subscriptions = subscriptions;
    }

    private List<String> originalOrderIds;
    private List<IncompleteSubscriptionEntity> subscriptions;
}
