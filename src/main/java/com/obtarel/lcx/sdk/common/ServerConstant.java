package com.obtarel.lcx.sdk.common;

/**
 * Bases of the SDK's secondary services. Each lies under the configured LCX server domain, so the
 * one setting of LCXConfiguration points every client at one server.
 */
public final class ServerConstant {

    private ServerConstant() {
    }

    private static String base() {
        return CommonCapabilities.getInstance().getLCXServerDomain();
    }

    /**
     * Request-queue service; callers append "/" + product id.
     */
    public static String getRequestQueueServerDomain() {
        return base() + "/rq";
    }

    /**
     * Common services (OA-ID config, anti-fraud); callers append "/path".
     */
    public static String getCommonServiceDomain() {
        return base() + "/common";
    }

    /**
     * Customer service; callers append "/path".
     */
    public static String getCustomerServiceDomain() {
        return base() + "/cs";
    }

    /**
     * Language resources; ends with "/", callers append the file name.
     */
    public static String getLanguageCDNServerDomain() {
        return base() + "/cdn/";
    }
}
