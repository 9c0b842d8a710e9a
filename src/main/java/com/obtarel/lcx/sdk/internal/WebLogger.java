package com.obtarel.lcx.sdk.internal;

import com.obtarel.lcx.sdk.common.LCXLog;

public final class WebLogger {
    /**
     * Logs the page value after its prefix at debug level.
     */
    public static void log(String prefix, String value) {
        LCXLog.d(prefix + value);
    }
}
