/*
 * Builds each login-server address by joining the SDK's configured server domain, "/dstore" and a
 * fixed path; the domain is read again on every call, so a change applies at once.
 */
package com.obtarel.store.common.utils;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

/**
 * Addresses of the store's login server, which lies under the configured server domain at
 * "/dstore".
 */
public final class AuthApi {
    private AuthApi() {
    }

    private static String base() {
        // No separator is added, so a domain D gives D/dstore/bind from getBindApi.
        return CommonCapabilities.getInstance().getLCXServerDomain() + "/dstore";
    }

    public static String getLoginApi() {
        return base() + "/login";
    }

    public static String getSendSMSVerifyApi() {
        return base() + "/sms";
    }

    public static String getMobileAuthSendSMSVerifyApi() {
        return base() + "/mobile-auth/sms";
    }

    public static String getInheritCodeApi() {
        return base() + "/inherit-code";
    }

    public static String getBindApi() {
        return base() + "/bind";
    }

    public static String getBindInfoApi() {
        return base() + "/bind-info";
    }

    public static String getAchievementsApi() {
        return base() + "/achievements";
    }

    public static String getAchievementApi() {
        return base() + "/achievement";
    }
}
