package com.obtarel.lcx.sdk.internal.repository.entities.auth;

/**
 * One sign-in in progress: the store's id token and, when the server asks for one, the activation
 * code dialog's text and the code the user gave.
 */
public class SignInEntity {

    public SignInEntity(String storeIdToken, String storeTypeDetail) {
        this(null, null, storeIdToken, storeTypeDetail);
    }

    public SignInEntity(String activationTitle, String activationContent, String storeIdToken, String storeTypeDetail) {
        this.activationTitle = activationTitle;
        this.activationContent = activationContent;
        this.storeIdToken = storeIdToken;
        this.storeTypeDetail = storeTypeDetail;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getActivationContent() {
        return activationContent;
    }

    public String getActivationTitle() {
        return activationTitle;
    }

    public String getStoreIdToken() {
        return storeIdToken;
    }

    public String getStoreTypeDetail() {
        return storeTypeDetail;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    private final String activationTitle;
    private final String activationContent;
    private final String storeIdToken;
    private final String storeTypeDetail;
    private String activationCode;
}
