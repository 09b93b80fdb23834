/** Stand-in for the shell SDK's channel settings. */
package com.onesdk.android.main.shell.model;

public class ChannelInfo {
    private final String globalChannelId;
    private final String areaId;
    private final String brandId;

    public ChannelInfo(String globalChannelId, String areaId, String brandId) {
        this.globalChannelId = globalChannelId;
        this.areaId = areaId;
        this.brandId = brandId;
    }

    public String getGlobalChannelId() {
        return globalChannelId;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getBrandId() {
        return brandId;
    }
}
