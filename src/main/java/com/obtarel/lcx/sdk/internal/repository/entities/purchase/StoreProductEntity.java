package com.obtarel.lcx.sdk.internal.repository.entities.purchase;

/**
 * A product of a store: the store type and the store's product id.
 */
public class StoreProductEntity {

    public StoreProductEntity(String store, String id) {
        this.store = store;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getStore() {
        return store;
    }

    private final String store;
    private final String id;
}
