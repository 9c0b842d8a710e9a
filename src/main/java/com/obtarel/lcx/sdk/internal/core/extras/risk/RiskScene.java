package com.obtarel.lcx.sdk.internal.core.extras.risk;

/**
 * The flow in which the server raised a risk error; desc is sent with the risk log events.
 */
public enum RiskScene {
    SIGN_IN("sign_in"),
    PURCHASE("purchase");

    public final String desc;

    RiskScene(String desc) {
        this.desc = desc;
    }
}
