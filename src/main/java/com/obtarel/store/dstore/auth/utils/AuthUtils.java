package com.obtarel.store.dstore.auth.utils;

import com.obtarel.store.dstore.auth.login.LoginEntryManager;

public final class AuthUtils {
    private AuthUtils() {
    }

    /**
     * True when the store offers a login by phone, so an account field may take a phone number.
     */
    public static boolean isMobileLoginEnabled() {
        LoginEntryManager manager = LoginEntryManager.getInstance();
        return manager.hasLoginMethod("mobile") || manager.hasLoginMethod("mobileAuth");
    }
}
