/*
 * Lists each supported share channel with the fully qualified provider class that ShareManager
 * loads by reflection. The type name doubles as the cache key and as the value reported by
 * getShareTypes.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.share;

public enum ShareType {
    SYSTEM("SYSTEM", "com.obtarel.lcx.share.system.SystemShareProvider"),
    QQ("QQ", "com.obtarel.lcx.share.qq.QQShareProvider"),
    WECHAT("WECHAT", "com.obtarel.lcx.share.wechat.WechatShareProvider"),
    WEIBO("WEIBO", "com.obtarel.lcx.share.weibo.WeiboShareProvider"),
    FACEBOOK("FACEBOOK", "com.obtarel.lcx.share.facebook.FacebookShareProvider"),
    TWITTER("TWITTER", "com.obtarel.lcx.share.twitter.TwitterShareProvider"),
    INSTAGRAM("INSTAGRAM", "com.obtarel.lcx.share.instagram.InstagramShareProvider"),
    LINE("LINE", "com.obtarel.lcx.share.line.LineShareProvider");

    /**
     * Equal to the constant's name for every entry, so ShareManager reports upper-case names such
     * as "LINE".
     */
    private final String typeName;
    private final String className;

    ShareType(String typeName, String className) {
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
     * Linear, case-insensitive scan that returns the first match: "wechat" gives WECHAT. It
     * returns null for unknown or null input, and callers treat null as "skip" or "provider not
     * found".
     */
    public static ShareType find(String typeName) {
        for (ShareType shareType : ShareType.values()) {
            if (shareType.getTypeName().equalsIgnoreCase(typeName)) {
                return shareType;
            }
        }
        return null;
    }
}
