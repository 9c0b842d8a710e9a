package com.obtarel.lcx.sdk.common.domain.model;

/**
 * The SDK's configuration, read with gson: the JSON keys are the field names.
 */
public class LCXConfiguration {

    public String getAffCode() {
        return affCode;
    }

    public String getBundleSeedId() {
        return bundleSeedId;
    }

    /**
     * @return Base URL of the LCX server, without a trailing slash.
     */
    public String getLCXServerDomain() {
        return lcxServerDomain;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getStoreType() {
        return storeType;
    }

    public boolean isAutoRecovery() {
        return autoRecovery;
    }

    private String productId;
    private String productKey;
    private String storeType;
    private String affCode;
    private String bundleSeedId;
    private String lcxServerDomain;
    private int logLevel;
    private boolean autoRecovery;
}
