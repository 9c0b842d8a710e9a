package com.obtarel.lcx.sdk.common.domain.model;

import java.util.Map;

/**
 * Downloaded string resources of one language, by resource name.
 */
public class StringResources {

    public StringResources(String language, Map<String, String> strings) {
        this.language = language;
        this.strings = strings;
    }

    /**
     * @return The string named key, or null when this language has none.
     */
    public String getString(String key) {
        return strings == null ? null : strings.get(key);
    }

    private final String language;
    private final Map<String, String> strings;
}
