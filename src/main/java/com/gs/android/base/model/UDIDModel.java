package com.gs.android.base.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id once made, so it stays the same across starts.
 */
public class UDIDModel {
    private final SharedPreferences preferences;

    public UDIDModel(Context context) {
        preferences = context.getSharedPreferences("gs_udid", Context.MODE_PRIVATE);
    }

    public String getCachedUDID() {
        return preferences.getString("udid", "");
    }

    public void saveUdid(String udid) {
        preferences.edit().putString("udid", udid).apply();
    }
}
