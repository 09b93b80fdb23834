package com.gs.android.base.utils;

import android.os.Build;

public class GameExtraInfo {

    /**
     * True when the build fingerprint, model or hardware names an emulator.
     */
    public static boolean isEmu() {
        String all = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.HARDWARE + "|" + Build.PRODUCT).toLowerCase();
        return all.contains("generic") || all.contains("emulator") || all.contains("goldfish")
                || all.contains("ranchu") || all.contains("sdk_gphone");
    }
}
