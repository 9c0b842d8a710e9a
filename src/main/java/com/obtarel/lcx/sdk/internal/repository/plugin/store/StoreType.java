/*
 * Maps store type names to the provider class that StoreManager instantiates by reflection. Every
 * name except ALLIANCE maps to the same provider class, so they differ only in the type string
 * recorded by StoreManager.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.store;

public enum StoreType {
    DSTORE("DSTORE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_AUD("DSTORE_AUD", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_EXP("DSTORE_EXP", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_CLOUD("DSTORE_CLOUD", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_PC("DSTORE_PC", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_MKT1("DSTORE_MKT1", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_MKT2("DSTORE_MKT2", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_MKT3("DSTORE_MKT3", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    DSTORE_MKT4("DSTORE_MKT4", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    GOOGLE("GOOGLE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    HUAWEI_HW("HUAWEI_HW", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    ONESTORE("ONESTORE", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    SAMSUNG("SAMSUNG", "com.obtarel.lcx.store.dstore.DenaStoreProvider"),
    ALLIANCE("ALLIANCE", "com.obtarel.lcx.store.alliance.DeNAAllianceStoreProvider");

    /**
     * In every entry this value matches the constant's own name, but lookups compare against this
     * field, not name().
     */
    private final String typeName;
    private final String className;

    StoreType(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getClassName() {
        return className;
    }

    /**
     * A case-insensitive linear search in declaration order. An unknown or null name falls back to
     * ALLIANCE, so the result is never null. For example, "google" yields GOOGLE, while "xyz"
     * yields ALLIANCE.
     */
    public static StoreType find(String typeName) {
        for (final var storeType : values()) {
            if (storeType.typeName.equalsIgnoreCase(typeName)) {
                return storeType;
            }
        }
        return ALLIANCE;
    }
}
