/*
 * Maps payment provider codes 1 to 4 to provider class names and to upper-case names, and maps a
 * name back to a code, with 0 meaning no match.
 */
package com.obtarel.lcx.sdk.internal;

public final class PaymentProviderType {
    static final int GOOGLE = 1;
    static final int ONESTORE = 2;
    static final int SAMSUNG = 3;
    static final int HUAWEI = 4;

    public static String className(int providerType) {
        switch (providerType) {
            case GOOGLE:
                return "com.obtarel.lcx.payment.google.GooglePaymentProvider";
            case ONESTORE:
                return "com.obtarel.lcx.payment.onestore.OneStorePaymentProvider";
            case SAMSUNG:
                return "com.obtarel.lcx.payment.samsung.SamsungPaymentProvider";
            case HUAWEI:
                return "com.obtarel.lcx.payment.huawei.HuaweiPaymentProvider";
            default:
                // Throwing null raises a NullPointerException for any code other than 1 to 4.
                throw null;
        }
    }

    public static boolean isKnownName(String name) {
       return fromName(name) != 0;
    }

    /**
     * Compares the name of each code from ModuleIdResolver.values(4) case-insensitively. For
     * example, "huawei_hw" can match 4, while "HUAWEI" matches none of the four names and gives 0.
     */
    public static int fromName(String providerName) {
        for (int provider : ModuleIdResolver.values(4)) {
            if (toName(provider).equalsIgnoreCase(providerName)) {
                return provider;
            }
        }
        return 0;
    }

    public static String toName(int providerType) {
        switch (providerType) {
            case GOOGLE:
                return "GOOGLE";
            case ONESTORE:
                return "ONESTORE";
            case SAMSUNG:
                return "SAMSUNG";
            case HUAWEI:
                return "HUAWEI_HW";
            default:
                // As in className, any code other than 1 to 4 raises a NullPointerException.
                throw null;
        }
    }
}
