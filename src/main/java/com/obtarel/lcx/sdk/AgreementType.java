package com.obtarel.lcx.sdk;

/**
 * 协议类型. The type equals the type of the agreement entry the server sends.
 */
public enum AgreementType {
    PRIVACY_AGREEMENT(0),
    USER_AGREEMENT(1),
    THIRD_PARTY_INFO_SHARING(2),
    PERSONAL_INFO_COLLECTION(3);

    private final int type;

    AgreementType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
