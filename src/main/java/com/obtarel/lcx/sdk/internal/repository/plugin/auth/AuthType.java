/*
 * Lists the supported sign-in providers, pairing the name used in configuration with the class
 * that the auth manager loads by reflection.
 */
package com.obtarel.lcx.sdk.internal.repository.plugin.auth;

public enum AuthType {

    GOOGLE("Google", "com.obtarel.lcx.auth.google.GoogleAuthProvider"),
    APPLE("Apple", "com.obtarel.lcx.auth.apple.AppleAuthProvider"),
    ;

    private final String typeName;
    /**
     * Must name a class with a public no-argument constructor that implements AuthInterface.
     */
    private final String className;

    AuthType(String typeName, String className) {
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
     * Linear search that ignores case, so "google" returns GOOGLE; a null or unknown name returns
     * null.
     */
    public static AuthType find(String aTypeName) {
        for (AuthType authType : AuthType.values()) {
            if (authType.typeName.equalsIgnoreCase(aTypeName)) {
                return authType;
            }
        }
        return null;
    }

    /**
     * Uses the same case-insensitive match, so "APPLE" is true and null is false.
     */
    public static boolean contains(String provider) {
        return find(provider) != null;
    }

}
