package com.obtarel.store.common.event;

import java.util.Locale;

/**
 * Analytics events of the store, named as the SDK's LogEvent: the topic is the first word of the
 * name and the action the whole name, both in lower case.
 */
public enum StoreLogEvent {
    D_LOGIN_ERROR;

    public String getTopic() {
        return getAction().split("_", 2)[0];
    }

    public String getAction() {
        return name().toLowerCase(Locale.ROOT);
    }
}
