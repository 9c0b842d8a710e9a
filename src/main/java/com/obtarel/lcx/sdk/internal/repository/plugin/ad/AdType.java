/*
 * Lists the supported ad providers, pairing the name used in configuration with the fully
 * qualified class that the manager loads by reflection.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.ad;

public enum AdType {
    APPSFLYER("AppsFlyer", "com.obtarel.lcx.ad.appsflyer.AppsFlyerAdProvider"),
    TALKING_DATA("TalkingData", "com.obtarel.lcx.ad.talkingdata.TalkingDataAdProvider"),
    TOUTIAO("Toutiao", "com.obtarel.lcx.ad.toutiao.ToutiaoAdProvider"),
    GDT("Gdt", "com.obtarel.lcx.ad.gdt.GdtAdProvider"),
    KWAI("Kwai", "com.obtarel.lcx.ad.kwai.KwaiAdProvider"),
    FACEBOOK("Facebook", "com.obtarel.lcx.ad.facebook.FacebookAdProvider"),
    FIREBASE("Firebase", "com.obtarel.lcx.ad.firebase.FirebaseAdProvider"),
    ;

    /**
     * Lookup key for find and the cache key in the manager's provider map.
     */
    private final String typeName;
    /**
     * Must name a class on the app's class path that has a public no-argument constructor and
     * implements AdInterface.
     */
    private final String className;

    AdType(String typeName, String className) {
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
     * Linear search that ignores case, so "appsflyer" returns APPSFLYER. A null or unknown name
     * returns null, because equalsIgnoreCase(null) is false.
     */
    public static AdType find(String aTypeName) {
        for (AdType value : AdType.values()) {
            if (value.typeName.equalsIgnoreCase(aTypeName)) {
                return value;
            }
        }
        return null;
    }

}
