/*
 * Writes each store analytics event to the store's debug log, then passes its topic, action and
 * detail to the SDK's event logger.
 */
package com.obtarel.store.common.event;

import com.obtarel.lcx.sdk.common.LCXEventLogger;
import com.obtarel.store.common.utils.StoreLog;

/**
 * Hands the store's events to the SDK's log service.
 */
public final class StoreEventLogger {
    private StoreEventLogger() {
    }

    public static void logEvent(StoreLogEvent event, String detail) {
        StoreLog.d("event " + event.getAction() + ": " + detail);
        // D_LOGIN_ERROR, for example, is sent with topic "d" and action "d_login_error".
        LCXEventLogger.logEvent(event.getTopic(), event.getAction(), detail);
    }
}
