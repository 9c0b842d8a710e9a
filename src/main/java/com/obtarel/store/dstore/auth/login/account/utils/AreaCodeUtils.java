package com.obtarel.store.dstore.auth.login.account.utils;

public final class AreaCodeUtils {
    private AreaCodeUtils() {
    }

    /**
     * The digits of a country calling code: "+86" gives "86".
     */
    public static String getUnsignedCode(String countryCode) {
        return countryCode.replaceAll("\\D", "");
    }
}
