/*
 * Lists the debug features whose behaviour can be faked, each paired with the key its entries use
 * in the stored debug feature JSON.
 */
package com.obtarel.lcx.sdk.internal.core.extras.debugtool.feature.util;

public enum FeatureType {
    INIT("init"),
    PRE_ANN("preAnn"),
    POST_ANN("postAnn"),
    UPDATE("update"),
    AUTH("auth"),
    PAYMENT("payment");

    private final String key;

    FeatureType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
