package com.obtarel.lcx.sdk.internal;

/**
 * TapTap Provider info
 */
public final class TapTapProviderInfo {

    /**
     * Get provider class name by type id
     *
     * @param typeId module type id
     */
    public static String getProviderClassName(int typeId) {
        String className;
        switch (typeId) {
            case 1:
                className = "com.obtarel.store.dstore.taptap.update.TapTapUpdateProvider";
                break;
            default:
                // Only type id 1 is mapped; any other id throws NullPointerException.
                throw new NullPointerException();
        }
        return className;
    }

    /**
     * Get provider key by type id
     *
     * @param typeId module type id
     */
    public static String getProviderKey(int typeId) {
        // Returns "TAPTAP" for type id 1, the same id that maps to the update provider class;
        // other ids throw NullPointerException.
        String providerKey;
        switch (typeId) {
            case 1:
                providerKey = "TAPTAP";
                break;
            default:
                throw new NullPointerException();
        }
        return providerKey;
    }
}
