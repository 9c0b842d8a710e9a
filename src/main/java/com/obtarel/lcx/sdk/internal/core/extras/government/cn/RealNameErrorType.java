/*
 * Maps the server's real-name error codes to the message text shown to the user, and find looks an
 * entry up by its numeric code.
 */
package com.obtarel.lcx.sdk.internal.core.extras.government.cn;

/**
 * Maps server real-name error codes to the message text shown to the user.
 */
public enum RealNameErrorType {
    IDENTITY_INFO_BOUND(9991000, "认证失败，用户已绑定"),
    IDENTITY_INFO_INCORRECT(9991001, "提交失败，请输入正确的身份信息"),
    IDENTITY_INFO_NOT_EXIST(9991002, "认证失败，该身份信息不存在"),
    AUTH_ERROR(9991003, "认证失败，请输入正确的身份信息"),
    AUTH_COUNT_LIMIT(9991004, "认证失败，请输入正确的身份信息"),
    GAME_NOT_EXIST(9991005, "认证失败，游戏不存在"),
    IDENTITY_INFO_ERROR(9991006, "认证失败，身份信息错误"),
    AUTH_SCOPE_LIMITED(9991007, "认证失败，认证范围受限");

    private final int errorCode;
    private final String message;

    RealNameErrorType(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Linear scan over every entry; it returns null for any unknown code. For example,
     * find(9991004) returns AUTH_COUNT_LIMIT, which shares its message text with AUTH_ERROR.
     */
    public static RealNameErrorType find(int value) {
        for (RealNameErrorType type : values()) {
            if (type.errorCode == value) {
                return type;
            }
        }
        return null;
    }
}
