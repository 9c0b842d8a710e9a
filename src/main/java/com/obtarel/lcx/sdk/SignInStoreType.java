package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.internal.repository.plugin.PluginDataStore;

/**
 * 签入时使用的数字市场类型
 *
 * - GOOGLE，使用Google Play
 * - APPLE，使用AppleStore
 * - CN，使用中国数字市场
 * - GUEST，过客
 */
public enum SignInStoreType {
    GOOGLE,
    APPLE,
    CN,

    GUEST;

    /**
     * Matching ignores case. A null or unknown name returns CN rather than failing.
     */
    public static SignInStoreType find(String name) {
        for (SignInStoreType type : SignInStoreType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return SignInStoreType.CN;
    }

    /**
     * @return 使用的数字市场的详细名称
     */
    public String getDetail() {
        // Only CN is refined, which needs Capabilities to be initialized. The ALLIANCE store type
        // (also any unknown name) keeps the raw store type name; any other type gives "DSTORE".
        String detail = name();
        if (this.equals(SignInStoreType.CN)) {
            String storeName = Capabilities.getInstance().getStoreType();
            if (PluginDataStore.getInstance().isAllianceStore()) {
                detail = storeName;
            } else {
                detail = "DSTORE";
            }
        }
        return detail;
    }
}
