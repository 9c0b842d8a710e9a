package com.obtarel.lcx.sdk.common.utils;

import com.obtarel.lcx.sdk.common.domain.model.StringResources;

/**
 * Holds the downloaded strings of the device language, which LCXResources prefers over the
 * bundled ones. Each set replaces the previous table.
 */
public final class ResourcesTool {
    private static final ResourcesTool INSTANCE = new ResourcesTool();

    private volatile StringResources mStringResources;

    private ResourcesTool() {
    }

    public static ResourcesTool getInstance() {
        return INSTANCE;
    }

    public void setStringResources(StringResources stringResources) {
        mStringResources = stringResources;
    }

    /**
     * The downloaded string of that name, or null.
     */
    public String getString(String key) {
        StringResources resources = mStringResources;
        return resources == null ? null : resources.getString(key);
    }
}
