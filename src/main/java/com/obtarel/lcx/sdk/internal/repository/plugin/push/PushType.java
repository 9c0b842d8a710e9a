/*
 * Maps each supported push type name to the fully qualified provider class that PushManager
 * instantiates by reflection.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.push;

public enum PushType {
    FCM("FCM", "com.obtarel.lcx.push.firebase.FirebasePushProvider"),
    BAIDU("BAIDU", "com.obtarel.lcx.push.baidu.BaiduPushProvider");

    private final String typeName;
    private final String className;

    PushType(String typeName, String className) {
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
     * Matches typeName ignoring case and returns the first hit; an unknown or null name gives
     * null, because equalsIgnoreCase(null) is false.
     */
    public static PushType find(String pushName) {
        for (PushType type : PushType.values()) {
            if (type.getTypeName().equalsIgnoreCase(pushName)) {
                return type;
            }
        }
        return null;
    }

}
