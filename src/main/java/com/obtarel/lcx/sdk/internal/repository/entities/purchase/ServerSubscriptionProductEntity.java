package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * A product of GET /subs/product: a product with the subscription's period (a
 * Product.SubscriptionPeriod name), group and priority in the group.
 */
public class ServerSubscriptionProductEntity extends ServerProductEntity {

    public String getGroupId() {
        return groupId;
    }

    public String getPeriod() {
        return period;
    }

    public int getPriority() {
        return priority;
    }

    private String period;
    private String groupId;
    private int priority;
}
