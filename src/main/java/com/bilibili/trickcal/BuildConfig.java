package com.bilibili.trickcal;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig
{
    // Fields from default config.
    public static final String APPLICATION_ID  = "com.bilibili.trickcal";
    public static final String BUILD_TYPE      = "release";
    public static final int GTSAppType         = 2;
    public static final String FLAVOR          = "biliGoogle";
    public static final String HashCode        = "b7610a5";
    public static final int VERSION_CODE       = 10085;
    public static final String VERSION_NAME    = "10085";
    // Fields from build type: release
    public static final boolean DEBUG          = false;
}
