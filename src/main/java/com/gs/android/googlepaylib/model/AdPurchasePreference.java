/*
 * Stores each AdPurchase as Gson JSON in a private preferences file, keyed by its recharge order
 * number.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Paid orders kept for ad attribution, one per recharge order number.
 */
public class AdPurchasePreference {
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    public AdPurchasePreference(Context context) {
        preferences = context.getSharedPreferences("gs_ad_purchases", Context.MODE_PRIVATE);
    }

    public void saveAdPurchase(AdPurchase purchase) {
        // Saving the same order number again replaces the earlier entry.
        preferences.edit().putString(purchase.getRechargeOrderNo(), GSON.toJson(purchase)).apply();
    }

    public void removeAdPurchase(AdPurchase purchase) {
        // Only the order number is matched, so any AdPurchase with that number removes the entry.
        preferences.edit().remove(purchase.getRechargeOrderNo()).apply();
    }
}
