package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * Reply of GET /gov/policy: whether to show the government policy page, and whether it can be
 * skipped.
 */
public class GovPolicyEntity {

    public String getPopupUrl() {
        return popupUrl;
    }

    public boolean isEnablePopup() {
        return enablePopup;
    }

    public boolean isPopupSkippable() {
        return popupSkippable;
    }

    private String popupUrl;
    private boolean enablePopup;
    private boolean popupSkippable;
}
