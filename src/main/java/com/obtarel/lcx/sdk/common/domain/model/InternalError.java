package com.obtarel.lcx.sdk.common.domain.model;

/**
 * The server's own error: its code string (for example "RISK_CONTROLLER_REVIEW"), its message and
 * the HTTP status of the reply (0 when there was none).
 */
public class InternalError {

    public InternalError(String errorCode, String errorMessage) {
        this(errorCode, errorMessage, 0);
    }

    public InternalError(String errorCode, String errorMessage, int httpErrorCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.httpErrorCode = httpErrorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    @Override
    public String toString() {
        return "InternalError{errorCode='" + errorCode + "', errorMessage='" + errorMessage
                + "', httpErrorCode=" + httpErrorCode + '}';
    }

    private final String errorCode;
    private final String errorMessage;
    private final int httpErrorCode;
}
