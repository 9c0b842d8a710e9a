/*
 * Filled through setters and read only through serialization, since it has no getters.
 * RetryIncompletePurchasesRequestEntity and RetryIncompleteSubscriptionsRequestEntity extend it,
 * so store, receipt, filters and zoneId are fields common to all three bodies.
 */
package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * Body of POST /subs/recover, and the part the retry requests share.
 */
public class RecoverSubscriptionsRequestEntity {

    public void setGameServerNotificationUrlFilters(String[] gameServerNotificationUrlFilters) {
        this.gameServerNotificationUrlFilters = gameServerNotificationUrlFilters;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    private String store;
    private String receipt;
    private String[] gameServerNotificationUrlFilters;
    private String zoneId;
}
