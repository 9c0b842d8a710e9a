/*
 * Logs an exception's message as an error by appending it to the caller's StringBuilder, which is
 * changed in place.
 */
package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.common.LCXLog;

public final class ExceptionLogger {
    public static void logException(Exception e, StringBuilder message) {
        message.append(e.getMessage());
        LCXLog.e(message.toString());
    }
}
