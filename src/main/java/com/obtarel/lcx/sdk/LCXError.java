package com.obtarel.lcx.sdk;

import com.obtarel.lcx.sdk.common.domain.model.InternalError;

/**
 * 错误信息: the code, a message and, for server errors, the server's own error.
 */
public abstract class LCXError {
    protected LCXErrorCode errorCode;
    protected String errorMessage;
    protected InternalError internalError;

    /**
     * @return The int of the error code; SYSTEM_ERROR's when no code is set.
     */
    public int getErrorCode() {
        return (errorCode == null ? LCXErrorCode.SYSTEM_ERROR : errorCode).getErrorCode();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @return The server's error code and message, or null.
     */
    public InternalError getInternalError() {
        return internalError;
    }

    @Override
    public String toString() {
        return "LCXError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + '\''
                + ", internalError=" + internalError + '}';
    }
}
