package com.gs.android.base.platform;

/**
 * The platform this SDK build serves. Feature flags are fetched per platform, and some views are
 * sized per platform.
 */
public class PlatformConstant {
    public static final PlatformConstant CURRENT = new PlatformConstant("9626");

    private static final String SDK_VERSION = "3.6.0";

    private final String platformId;

    private PlatformConstant(String platformId) {
        this.platformId = platformId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getFeatureFlagProductId() {
        return platformId;
    }

    public boolean is0914PlatForm() {
        return "0914".equals(platformId);
    }

    public boolean is8877PlatForm() {
        return "8877".equals(platformId);
    }

    public boolean is9626PlatForm() {
        return "9626".equals(platformId);
    }
}
