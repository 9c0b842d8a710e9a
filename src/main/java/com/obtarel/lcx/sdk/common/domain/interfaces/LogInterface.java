package com.obtarel.lcx.sdk.common.domain.interfaces;

import android.content.Context;

/**
 * The analytics log plug-in. Restricted events are the ones sent before the user accepted the
 * agreement.
 */
public interface LogInterface {
    void init(Context context);

    void logEvent(String topic, String action);

    void logEvent(String topic, String action, boolean success);

    void logEvent(String topic, String action, String detail);

    void logRestrictedEvent(String topic, String action);

    void logRestrictedEvent(String topic, String action, boolean success);

    void logRestrictedEvent(String topic, String action, String detail);

    void logPurchaseEvent(String topic, String action, String detail);

    void logGameEvent(String eventName, String value);

    void logRequestEvent(String url);

    void logHeartbeatEvent();

    void release();
}
