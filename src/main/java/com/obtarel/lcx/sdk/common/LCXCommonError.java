package com.obtarel.lcx.sdk.common;

import com.obtarel.lcx.sdk.common.domain.model.InternalError;

/**
 * Error that plug-ins and HTTP clients deliver. The SDK reads the fields directly.
 */
public class LCXCommonError {
    public final LCXCommonErrorCode errorCode;
    public final String errorMessage;
    /**
     * The server's own code and message, or null.
     */
    public final InternalError internalError;

    public LCXCommonError(LCXCommonErrorCode errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public LCXCommonError(LCXCommonErrorCode errorCode, String errorMessage, InternalError internalError) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.internalError = internalError;
    }

    @Override
    public String toString() {
        return "LCXCommonError{errorCode=" + errorCode + ", errorMessage='" + errorMessage + '\''
                + ", internalError=" + internalError + '}';
    }
}
