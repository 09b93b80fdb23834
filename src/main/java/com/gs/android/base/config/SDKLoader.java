/*
 * Builds two purchase listeners: one logs an af_purchase event to AppsFlyer, the other a purchase
 * event to Firebase Analytics, each carrying price, currency and order number. Both fields stay
 * null until load runs, and each call to load replaces them with new instances.
 */
package com.gs.android.base.config;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the analytics parts that hear of every paid Play purchase.
 */
public class SDKLoader {

    public interface RevenueListener {
        void onPaySuccess(Activity activity, String price, String currency, String orderNo);
    }

    public static RevenueListener revenueListener;

    public static RevenueListener firebaseRevenueListener;

    public static void load() {
        revenueListener = (activity, price, currency, orderNo) -> {
            Map<String, Object> values = new HashMap<>();
            values.put("af_revenue", price);
            values.put("af_currency", currency);
            values.put("af_order_id", orderNo);
            AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", values);
        };
        firebaseRevenueListener = (activity, price, currency, orderNo) -> {
            Bundle params = new Bundle();
            // Firebase gets the price as a string under value, exactly as the caller formatted it.
            params.putString("value", price);
            params.putString("currency", currency);
            params.putString("transaction_id", orderNo);
            FirebaseAnalytics.getInstance(activity).logEvent("purchase", params);
        };
    }
}
