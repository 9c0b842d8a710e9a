package com.obtarel.lcx.sdk.common.domain.model;

public final class SDKVersion {
    private static final String VERSION = "2.5.5";

    private SDKVersion() {
    }

    /**
     * @return The SDK version, dotted; it is also part of cached resource file names.
     */
    public static String getSDKVersion() {
        return VERSION;
    }
}
