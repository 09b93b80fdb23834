package com.gs.android.base.utils;

import java.io.File;

public class MmcId {

    /**
     * The card id of the first MMC device, or null when the device has none.
     */
    public static String getMyMmcId() {
        return MiscHelper.fileGetLine(new File("/sys/block/mmcblk0/device/cid"));
    }
}
