/*
 * Describes a failed store sign-in step by a type, a numeric code and a message. The type-only
 * constructor takes the type's own code and text, while the HttpError constructor keeps the type's
 * code but takes the message from the server's answer when there is one. DenaStoreProvider turns
 * these into SDK errors, where only STORE_AUTH_CANCEL counts as a user cancel.
 */
package com.obtarel.store.common.utils;

import com.obtarel.http.okhttp.exception.HttpError;

import org.json.JSONObject;

/**
 * A failed store sign-in step. A server refusal keeps the server's message.
 */
public class DStoreError {

    public enum DErrorType {
        /**
         * Each type has its own code from 1001 to 1005, and its text is the default message when
         * no server message applies.
         */
        STORE_AUTH_ERROR(1001, "Sign-in failed"),
        STORE_AUTH_CANCEL(1002, "Sign-in cancelled"),
        STORE_AUTH_INHERIT_ERROR(1003, "Account transfer failed"),
        STORE_AUTH_SSO_TOKEN_ERROR(1004, "Sign-in expired"),
        STORE_AUTH_ONE_CLICK_ERROR(1005, "One-click sign-in limited");

        private final int errorCode;
        private final String message;

        DErrorType(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    private final int errorCode;
    private final String errorMsg;
    private final DErrorType errorType;

    public DStoreError(DErrorType type) {
        this(type.errorCode, type.message, type);
    }

    public DStoreError(HttpError error, DErrorType type) {
        this(type.errorCode, messageOf(error), type);
    }

    /**
     * The code is stored as given and need not match the type's own code.
     */
    public DStoreError(int errorCode, String errorMsg, DErrorType type) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorType = type;
    }

    /**
     * The "message" of a JSON answer, else the error's own message.
     */
    private static String messageOf(HttpError error) {
        try {
            // Falls through to the error's own message when the response is missing or not JSON,
            // since any exception is caught, or when it has no non-empty "message":
            // {"message":"Code expired"} yields "Code expired", while an HTML page yields
            // getMessage().
            String message = new JSONObject(error.networkResponse()).optString("message");
            if (!message.isEmpty()) {
                return message;
            }
        } catch (Exception ignored) {
            // not a JSON answer
        }
        return error.getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public DErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "DStoreError{" + errorType + ", code=" + errorCode + ", msg=" + errorMsg + "}";
    }
}
