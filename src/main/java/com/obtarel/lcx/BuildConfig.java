package com.obtarel.lcx;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.dgames.laplace1";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.5.5";
    public static final int VERSION_CODE = 17;
}
