package com.obtarel.lcx.sdk;

/**
 * 错误码. The int of a code equals that of the LCXCommonErrorCode of the same name, and the
 * debug tool offers the codes by their ints.
 */
public enum LCXErrorCode {
    SYSTEM_ERROR(1),
    SERVER_ERROR(2),
    SIGN_IN_REQUIRED(3),
    REQUEST_LIMITED(4),
    USER_CANCEL(6),
    TOTP_FAILED(7),
    RISK_ERROR(8),

    INITIALIZATION_ERROR(101),
    INITIALIZATION_ERROR_CONFIG_NOT_EXIST(102),

    SIGN_IN_ERROR(201),
    REAL_NAME_REQUIRED(202),
    USER_SIGNED_IN_ELSEWHERE(203),
    USER_TEMPORARILY_BANNED(204),
    USER_PERMANENTLY_BANNED(205),

    PURCHASE_ERROR(301),
    PURCHASE_IN_PROGRESS(302),
    PURCHASE_PENDING(303),
    PURCHASE_CHANNEL_CLOSED(304),
    PURCHASE_REACHED_LIMIT(305),
    PURCHASE_RISK_ERROR(306),
    PURCHASE_MINORITY_NOT_BIND(307),
    PURCHASE_MINORITY_REACHED_LIMIT(308),
    PURCHASE_RECEIPT_INVALID(309);

    private final int errorCode;

    LCXErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * An unknown code, such as 0 for a missing one, gives SYSTEM_ERROR rather than null.
     */
    public static LCXErrorCode find(int errorCode) {
        for (LCXErrorCode code : LCXErrorCode.values()) {
            if (code.errorCode == errorCode) {
                return code;
            }
        }
        return LCXErrorCode.SYSTEM_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
