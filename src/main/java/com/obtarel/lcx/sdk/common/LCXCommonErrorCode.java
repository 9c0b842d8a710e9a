package com.obtarel.lcx.sdk.common;

/**
 * Error codes of the common layer (plug-ins and HTTP clients). Each code has the same int as the
 * LCXErrorCode of the same name, since the SDK converts one into the other by the int.
 */
public enum LCXCommonErrorCode {
    SYSTEM_ERROR(1),
    SERVER_ERROR(2),
    REQUEST_LIMITED(4),
    USER_CANCEL(6),
    TOTP_FAILED(7),
    RISK_ERROR(8),
    PURCHASE_REACHED_LIMIT(305),
    PURCHASE_MINORITY_NOT_BIND(307);

    private final int errorCode;

    LCXCommonErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
