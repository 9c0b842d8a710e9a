/*
 * Maps each update type name to the fully qualified class of the plugin that UpdateManager loads
 * for it.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.update;

public enum UpdateType {

    TAPTAP("TAPTAP", "com.obtarel.store.dstore.taptap.update.TapTapUpdateProvider");


    private final String typeName;
    private final String className;

    UpdateType(String typeName, String className) {
        this.typeName = typeName;
        this.className = className;
    }


    public String getTypeName() {
        return typeName;
    }

    public String getClassName() {
        return className;
    }


    /**
     * Matches case-insensitively, so "taptap" finds TAPTAP; returns null for unknown or null
     * names.
     */
    public static UpdateType find(String typeName) {
        for (UpdateType type : UpdateType.values()) {
            if (type.typeName.equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return null;
    }
}
